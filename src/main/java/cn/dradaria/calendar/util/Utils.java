/*
 * Keeps the app-wide settings logic in one place, with all values read from and written to the
 * settings activity's SharedPreferences. setTimeZone stores the applied zone and runs the one-shot
 * callbacks that getTimeZone registered. getTimeZone turns the stored value into a zone ID. The
 * week helpers share one reference day: each week is counted from the week containing the epoch
 * Thursday, so getWeeksSinceEpochFromJulianDay and MonthWeekView.getFirstJulianDayOfWeek invert
 * each other. isWorkDayORHoliday reads per-year holiday and weekend-work lists, building and
 * saving each list from assets the first time a year is asked for.
 */
package cn.dradaria.calendar.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.Time;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

import cn.dradaria.calendar.CalendarSettingsActivity;
import cn.dradaria.calendar.HolidaySaxParserHandler;
import cn.dradaria.calendar.WeekendWorkSaxParserHandler;
import cn.dradaria.calendar.model.HolidayDate;
import cn.dradaria.calendar.model.WeekendWorkDate;
import cn.dradaria.calendar.settings.TimeZoneSettingsActivity;

/**
 * Static helpers shared by the app's screens: the app's time zone (home zone or the device's),
 * the week settings, and week arithmetic on Julian days.
 */
public class Utils {
    /** The zone Utils.setTimeZone applied; "auto" follows the device. */
    static final String KEY_APPLIED_TZ = "preferences_applied_tz";
    /**
     * Whether a default home zone has been set up; stored and read only through the two helpers
     * below.
     */
    static final String KEY_DEFAULT_HOME_TZ = "preferences_default_home_tz";
    static final String AUTO_TZ = "auto";

    /**
     * One-shot callbacks waiting for the next zone change, guarded by synchronizing on the list
     * itself.
     */
    private static final ArrayList<Runnable> sTimeZoneCallbacks = new ArrayList<>();

    private static SharedPreferences prefs(Context context) {
        return CalendarSettingsActivity.getSharedPreferences(context);
    }

    /**
     * The app's time zone: the home zone when one is applied, else the device's. The callback,
     * if given, is run once, at the next change of the app's zone; it asks again to hear of later ones.
     */
    public static String getTimeZone(Context context, Runnable callback) {
        if (callback != null) {
            synchronized (sTimeZoneCallbacks) {
                // Registering the same Runnable twice still runs it only once.
                if (!sTimeZoneCallbacks.contains(callback)) {
                    sTimeZoneCallbacks.add(callback);
                }
            }
        }
        String tz = prefs(context).getString(KEY_APPLIED_TZ, AUTO_TZ);
        // "auto" is resolved on every call, so a change of the device zone shows up without
        // anything stored changing.
        return AUTO_TZ.equals(tz) ? TimeZone.getDefault().getID() : tz;
    }

    /**
     * Applies a home zone, or "auto" for the device's zone, and tells the waiting callbacks. A home
     * zone is applied only while the home-zone switch is on; else the device's zone is.
     */
    public static void setTimeZone(Context context, String timeZone) {
        if (!prefs(context).getBoolean(TimeZoneSettingsActivity.KEY_HOME_TZ_ENABLED, false)) {
            timeZone = AUTO_TZ;
        }
        String old = prefs(context).getString(KEY_APPLIED_TZ, AUTO_TZ);
        // commit writes synchronously before the callbacks run, so a callback that calls
        // getTimeZone reads the new value.
        prefs(context).edit().putString(KEY_APPLIED_TZ, timeZone).commit();
        // Storing an unchanged value leaves the callbacks queued for a later real change.
        if (!old.equals(timeZone)) {
            ArrayList<Runnable> callbacks;
            synchronized (sTimeZoneCallbacks) {
                // The list is copied and cleared under the lock and run outside it. A callback
                // that registers itself again from run() therefore lands in the fresh list for the
                // next change, and no lock is held while callbacks run.
                callbacks = new ArrayList<>(sTimeZoneCallbacks);
                sTimeZoneCallbacks.clear();
            }
            for (Runnable callback : callbacks) {
                callback.run();
            }
        }
    }

    public static boolean hasDefaultHomeTimezone(Context context) {
        return prefs(context).getBoolean(KEY_DEFAULT_HOME_TZ, false);
    }

    public static void setDefaultHomeTimezone(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_DEFAULT_HOME_TZ, value).commit();
    }

    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static boolean getConfigBool(Context context, int key) {
        return context.getResources().getBoolean(key);
    }

    /**
     * The first day of the week as a Time constant (Time.SUNDAY...): the week-start setting, where
     * "-1" (or nothing stored) follows the locale and otherwise a Calendar day (1 Sunday ... 7).
     */
    public static int getFirstDayOfWeek(Context context) {
        // A stored value that isn't a number throws NumberFormatException here.
        int day = Integer.parseInt(prefs(context).getString(
                CalendarSettingsActivity.KEY_WEEK_STARTDAY, "-1"));
        // "-1", and any value outside Calendar's 1..7, falls back to the default locale's first
        // day.
        if (day < Calendar.SUNDAY || day > Calendar.SATURDAY) {
            day = Calendar.getInstance().getFirstDayOfWeek();
        }
        // Calendar counts Sunday as 1 and Time counts it as 0, so Calendar.MONDAY (2) becomes
        // Time.MONDAY (1).
        return day - Calendar.SUNDAY + Time.SUNDAY;
    }

    /** No setting shows week numbers. */
    public static boolean getShowWeekNumber(Context context) {
        return false;
    }

    /** No setting shortens the week. */
    public static int getDaysPerWeek(Context context) {
        return 7;
    }

    /** Weeks since the epoch week, weeks starting on firstDayOfWeek. */
    public static int getWeeksSinceEpochFromJulianDay(int julianDay, int firstDayOfWeek) {
        // refDay is the first day, on or before the epoch Thursday, of a week starting on
        // firstDayOfWeek. Example: a Sunday start gives diff 4 and refDay EPOCH_JULIAN_DAY - 4. A
        // Saturday start gives 4 - 6 = -2, then 5.
        int diff = Time.THURSDAY - firstDayOfWeek;
        if (diff < 0) {
            diff += 7;
        }
        int refDay = Time.EPOCH_JULIAN_DAY - diff;
        // Week 0 covers refDay through refDay + 6; for example, julianDay = refDay + 10 gives week
        // 1.
        return (julianDay - refDay) / 7;
    }

    /** Moves time back to the first day of its week. */
    public static void adjustToBeginningOfWeek(Time time, int firstDayOfWeek) {
        int dayOfWeek = time.weekDay;
        int diff = dayOfWeek - firstDayOfWeek;
        if (diff != 0) {
            if (diff < 0) {
                // Example: Sunday (0) with a Monday (1) start gives -1, then 6, so the day moves
                // back six days to the Monday before.
                diff += 7;
            }
            time.monthDay -= diff;
            // normalize carries a monthDay below 1 back into the previous month and year.
            time.normalize(true);
        }
    }

    /** The number of week rows the month of time spans, weeks starting on firstDayOfWeek. */
    public static int getWeekNumsOfMonth(Time time, int firstDayOfWeek) {
        Time first = new Time(time);
        first.monthDay = 1;
        first.normalize(true);
        int offset = first.weekDay - firstDayOfWeek;
        if (offset < 0) {
            offset += 7;
        }
        int days = first.getActualMaximum(Time.MONTH_DAY);
        // Ceiling of leading blank cells plus days over 7. Example: a 31-day month whose first is
        // a Saturday, with a Sunday start, gives (6 + 31 + 6) / 7 = 6 rows. A 28-day month
        // starting on the first day of the week gives 34 / 7 = 4 rows.
        return (offset + days + 6) / 7;
    }

    /**
     * 0 when the day of time (in timeZone) is an official holiday, 1 when it is a weekend working
     * day, -1 when neither, from the HolidayDate and WeekendWorkDate of its year. A year with no
     * saved file is parsed from the shipped assets holiday/<year>.xml and weekendwork/<year>.xml
     * and saved; a year with no shipped data has neither kind of day.
     */
    public static int isWorkDayORHoliday(Context context, Time time, String timeZone) {
        Time day = new Time(timeZone);
        // The moment is re-read in timeZone, so the date string is that zone's calendar day.
        day.set(time.toMillis(true));
        // Locale.US keeps ASCII digits; the month is 0-based in Time, hence + 1, which gives
        // "yyyy-mm-dd".
        String date = String.format(Locale.US, "%04d-%02d-%02d", day.year, day.month + 1,
                day.monthDay);
        HolidayDate holidayDate = HolidayDate.read(context, day.year);
        if (holidayDate == null) {
            HolidaySaxParserHandler handler = new HolidaySaxParserHandler();
            if (parseAsset(context, "holiday/" + day.year + ".xml", handler)) {
                holidayDate = handler.getHolidayDate();
                // Saving the parsed year means later calls read the saved copy and don't parse
                // again.
                holidayDate.write(context, day.year);
            }
        }
        // A date on both lists counts as a holiday, because this check comes first.
        if (holidayDate != null && holidayDate.getHolidayList().contains(date)) {
            return 0;
        }
        WeekendWorkDate weekendWorkDate = WeekendWorkDate.read(context, day.year);
        if (weekendWorkDate == null) {
            WeekendWorkSaxParserHandler handler = new WeekendWorkSaxParserHandler();
            if (parseAsset(context, "weekendwork/" + day.year + ".xml", handler)) {
                weekendWorkDate = handler.getWeekendWorkDate();
                weekendWorkDate.write(context, day.year);
            }
        }
        if (weekendWorkDate != null && weekendWorkDate.getWeekendWorkList().contains(date)) {
            return 1;
        }
        return -1;
    }

    private static boolean parseAsset(Context context, String name, DefaultHandler handler) {
        try (InputStream in = context.getAssets().open(name)) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
