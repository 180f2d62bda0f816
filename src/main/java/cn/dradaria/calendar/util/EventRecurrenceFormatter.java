/*
 * Turns an EventRecurrence rule into a localized, readable repeat description. Both
 * getRepeatString overloads switch on recur.freq and choose resource strings for daily, weekly,
 * monthly and yearly rules. The overload taking a Context adds detail to monthly rules (ordinal
 * weekday or day of month) and formats the yearly start date; the other gives plain labels for
 * those two. Weekly rules name their days through dayToString, which maps EventRecurrence day
 * flags to java.util.Calendar days before asking DateUtils for the long name. Any other frequency
 * returns null.
 */
package cn.dradaria.calendar.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendarcommon2.EventRecurrence;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EventRecurrenceFormatter {

    /**
     * Medium weekday names, index 0 for Sunday through 6 for Saturday, indexed by
     * startDate.weekDay in the monthly branch. They are built once at class load, so they follow
     * the locale in effect then.
     */
    static String[] days = {
            DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM),
            DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM),
            DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM),
            DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM),
            DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM),
            DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM),
            DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM)
    };

    public static String getRepeatString(Resources r, EventRecurrence recur,
            Context context) {

        String repeatString = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                r.getString(R.string.simple_date_format));
        switch (recur.freq) {
            case EventRecurrence.DAILY:
                repeatString = r
                        .getString(cn.dradaria.calendarcommon.R.string.daily);
                break;
            case EventRecurrence.WEEKLY: {
                if (recur.repeatsOnEveryWeekDay()) {
                    repeatString = r
                            .getString(cn.dradaria.calendarcommon.R.string.every_weekday);
                } else {
                    String format = r
                            .getString(cn.dradaria.calendarcommon.R.string.weekly);
                    StringBuilder sb = new StringBuilder();
                    // Joins the BYDAY days. After the decrement, the loop writes every day but the
                    // last with a trailing comma, then the last is appended alone. E.g. MO, WE, FR
                    // (count 3) gives "Monday,Wednesday,Friday" in an English locale, placed into
                    // the weekly format.
                    int count = recur.bydayCount;
                    if (count > 0) {
                        count--;
                        for (int i = 0; i < count; i++) {
                            sb.append(dayToString(recur.byday[i]));
                            sb.append(",");
                        }
                        sb.append(dayToString(recur.byday[count]));

                        repeatString = String.format(format, sb.toString());
                    } else {
                        // With no BYDAY list the day comes from the start date; without a start
                        // date there is nothing to name, so the method returns null.
                        if (recur.startDate == null) {
                            return null;
                        }

                        // timeDay2Day converts the start date's weekday index into the
                        // EventRecurrence day flag that dayToString expects.
                        int day = EventRecurrence
                                .timeDay2Day(recur.startDate.weekDay);

                        repeatString = String.format(format, dayToString(day));
                    }
                }
                break;
            }
            case EventRecurrence.MONTHLY: {
                // The lunar checks come first, so a lunar rule gets only the lunar prefix plus the
                // monthly or yearly label and skips the ordinal and day-of-month detail.
                if (recur.repeatsMonthlyOnLunarDayCount()) {
                    repeatString = r
                            .getString(cn.dradaria.calendarcommon.R.string.lunar)
                            + r.getString(cn.dradaria.calendarcommon.R.string.monthly);
                } else if (recur.repeatsMonthlyOnLunarYearCount()) {
                    repeatString = r
                            .getString(cn.dradaria.calendarcommon.R.string.lunar)
                            + r.getString(cn.dradaria.calendarcommon.R.string.yearly_plain);
                } else {
                    repeatString = r
                            .getString(cn.dradaria.calendarcommon.R.string.monthly);
                    String[] ordinals = r
                            .getStringArray(cn.dradaria.calendarcommon.R.array.ordinal_labels);
                    String format;
                    if (recur.bydayCount > 0) {
                        // Gives which occurrence of its weekday the start date is: days 1–7 give 0
                        // and 8–14 give 1. E.g. the 15th gives (15 - 1) / 7 = 2, the third ordinal
                        // label.
                        int dayNumber = (recur.startDate.monthDay - 1) / 7;
                        format = r
                                .getString(cn.dradaria.calendarcommon.R.string.monthly_on_day_count);
                        repeatString = String.format(format,
                                ordinals[dayNumber],
                                days[recur.startDate.weekDay]);
                    }
                    // This is checked after the BYDAY branch, so a rule with both lists gets the
                    // day-of-month wording. With neither list set, the plain monthly label from
                    // above stays.
                    if (recur.bymonthdayCount > 0) {
                        format = r
                                .getString(cn.dradaria.calendarcommon.R.string.monthly_on_day);
                        repeatString = String.format(format,
                                recur.startDate.monthDay);
                    }
                }
                break;
            }
            case EventRecurrence.YEARLY: {
                // The yearly text shows the start date formatted by DateUtils, with the 24-hour
                // flag following the setting read through the context.
                final long date = recur.startDate.toMillis(false);
                String format = r
                        .getString(cn.dradaria.calendarcommon.R.string.yearly);
                int flags = 0;
                if (DateFormat.is24HourFormat(context)) {
                    flags |= DateUtils.FORMAT_24HOUR;
                }
                repeatString = String.format(format,
                        DateUtils.formatDateTime(context, date, flags));
                break;
            }
        }
        return repeatString;
    }

    /**
     * Needs no Context. Weekly wording matches the other overload. Non-lunar monthly rules and all
     * yearly rules get only the plain label, so this method reads startDate only in the weekly
     * branch.
     */
    public static String getRepeatString(Resources r, EventRecurrence recur) {

        String repeatString = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                r.getString(R.string.simple_date_format));
        switch (recur.freq) {
            case EventRecurrence.DAILY:
                repeatString = r
                        .getString(cn.dradaria.calendarcommon.R.string.daily);
                break;
            case EventRecurrence.WEEKLY: {
                if (recur.repeatsOnEveryWeekDay()) {
                    repeatString = r
                            .getString(cn.dradaria.calendarcommon.R.string.every_weekday);
                } else {
                    String format = r
                            .getString(cn.dradaria.calendarcommon.R.string.weekly);
                    StringBuilder sb = new StringBuilder();
                    int count = recur.bydayCount;
                    if (count > 0) {
                        count--;
                        for (int i = 0; i < count; i++) {
                            sb.append(dayToString(recur.byday[i]));
                            sb.append(",");
                        }
                        sb.append(dayToString(recur.byday[count]));

                        repeatString = String.format(format, sb.toString());
                    } else {
                        if (recur.startDate == null) {
                            return null;
                        }

                        int day = EventRecurrence
                                .timeDay2Day(recur.startDate.weekDay);

                        repeatString = String.format(format, dayToString(day));
                    }
                }
                break;
            }
            case EventRecurrence.MONTHLY: {
                if (recur.repeatsMonthlyOnLunarDayCount()) {
                    repeatString = r
                            .getString(cn.dradaria.calendarcommon.R.string.lunar)
                            + r.getString(cn.dradaria.calendarcommon.R.string.monthly);
                } else if (recur.repeatsMonthlyOnLunarYearCount()) {
                    repeatString = r
                            .getString(cn.dradaria.calendarcommon.R.string.lunar)
                            + r.getString(cn.dradaria.calendarcommon.R.string.yearly_plain);
                } else {
                    repeatString = r
                            .getString(cn.dradaria.calendarcommon.R.string.monthly);
                }
                break;
            }
            case EventRecurrence.YEARLY: {
                repeatString = r
                        .getString(cn.dradaria.calendarcommon.R.string.yearly_plain);
                break;
            }
        }
        return repeatString;
    }

    /**
     * Returns the long weekday name for an EventRecurrence day flag. An unknown flag makes
     * dayToUtilDay throw IllegalArgumentException, which propagates out of getRepeatString.
     */
    private static String dayToString(int day) {
        return DateUtils
                .getDayOfWeekString(dayToUtilDay(day), DateUtils.LENGTH_LONG);
    }

    // Maps an EventRecurrence day flag to a java.util.Calendar day of week
    private static int dayToUtilDay(int day) {
        // Each flag becomes the matching Calendar constant, SUNDAY = 1 through SATURDAY = 7, the
        // numbering that DateUtils.getDayOfWeekString takes.
        switch (day) {
            case EventRecurrence.SU:
                return Calendar.SUNDAY;
            case EventRecurrence.MO:
                return Calendar.MONDAY;
            case EventRecurrence.TU:
                return Calendar.TUESDAY;
            case EventRecurrence.WE:
                return Calendar.WEDNESDAY;
            case EventRecurrence.TH:
                return Calendar.THURSDAY;
            case EventRecurrence.FR:
                return Calendar.FRIDAY;
            case EventRecurrence.SA:
                return Calendar.SATURDAY;
            default:
                throw new IllegalArgumentException("bad day argument: " + day);
        }
    }

}
