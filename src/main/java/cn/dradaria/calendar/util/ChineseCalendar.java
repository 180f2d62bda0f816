/*
 * Turns a Gregorian day into lunar text for display. Callers set the day with setGregorian and
 * must then call computeChineseFields, which fills the lunar year, month, day and leap flag from
 * Lunar. The text methods only read those fields, so without that call they see zeros or stale
 * values. Festival lookup prefers lunar festivals, then Chinese solar ones, then western ones.
 */
package cn.dradaria.calendar.util;

import android.content.Context;
import android.text.format.Time;

import java.util.Locale;

/**
 * The lunar date of a Gregorian day (from Lunar's tables) and the festival that falls on it
 * (from Constants' maps).
 */
public class ChineseCalendar {
    private final Context mContext;
    private int mGregorianYear;
    private int mGregorianMonth;
    private int mGregorianDay;
    private int mChineseYear;
    private int mChineseMonth;
    private int mChineseDay;
    private boolean mIsLeapMonth;

    public ChineseCalendar(Context context) {
        mContext = context;
    }

    public void setGregorian(Time time) {
        mGregorianYear = time.year;
        // Time months run 0-11; Lunar takes 1-12.
        mGregorianMonth = time.month + 1;
        mGregorianDay = time.monthDay;
    }

    public void computeChineseFields() {
        // Valid only for days within Lunar's table, from its base day through lunar 2100.
        int[] lunar = Lunar.getLunarFromSolar(mGregorianYear, mGregorianMonth, mGregorianDay);
        mChineseYear = lunar[0];
        mChineseMonth = lunar[1];
        mChineseDay = lunar[2];
        mIsLeapMonth = lunar[3] == 1;
    }

    /** The lunar month and day, then the festival where one falls: "腊月初八 腊八节". */
    public String getAll() {
        String date = Lunar.getMonthName(mChineseMonth, mIsLeapMonth)
                + Lunar.getDayName(mChineseDay);
        String festival = getFestival();
        return festival == null ? date : date + " " + festival;
    }

    /** For a day cell: the festival, else the month name on a month's first day, else the day. */
    public String getDayText() {
        String festival = getFestival();
        if (festival != null) {
            return festival;
        }
        // Example: lunar month 8 day 1 shows "八月", and day 15 shows "十五".
        return mChineseDay == 1 ? Lunar.getMonthName(mChineseMonth, mIsLeapMonth)
                : Lunar.getDayName(mChineseDay);
    }

    /** A lunar festival, else a solar one of chineseFestivalMap, else a western one; or null. */
    public String getFestival() {
        Integer id = null;
        // A day in a leap month never gets a lunar festival, but solar ones still apply.
        if (!mIsLeapMonth) {
            int day = mChineseDay;
            // New Year's Eve ("zh1230") is the last day of the twelfth month, 29 or 30.
            if (mChineseMonth == 12 && day == Lunar.monthDays(mChineseYear, 12)) {
                day = 30;
            }
            id = Constants.chineseFestivalMap.get(key(Constants.ZH_SIGN, mChineseMonth, day));
        }
        String solarKey = key(Constants.WS_SIGN, mGregorianMonth, mGregorianDay);
        if (id == null) {
            id = Constants.chineseFestivalMap.get(solarKey);
        }
        if (id == null) {
            id = Constants.westernFestivalMap.get(solarKey);
        }
        // The maps hold string resource ids, resolved here in the current locale.
        return id == null ? null : mContext.getString(id);
    }

    private static String key(String sign, int month, int day) {
        // The sign, then the two-digit month and day, e.g. month 1 day 5 gives the sign followed
        // by "0105"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%s%02d%02d", sign, month, day);
    }
}
