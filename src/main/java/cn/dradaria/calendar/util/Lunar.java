/*
 * Converts between Gregorian and Chinese lunar dates by counting days from one base day. Each
 * year's month lengths and leap month come from LUNAR_INFO bit fields. yearDays sums them;
 * getSolarFromLunar adds whole years and months to the base, and getLunarFromSolar subtracts them
 * from a day count until the remainder falls within one month. It also names lunar months and days
 * in Chinese for ChineseCalendar.
 */
package cn.dradaria.calendar.util;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Chinese lunar calendar of 1900-2100 from one table, converting lunar dates to solar dates
 * and back. ChineseCalendar reads its lunar fields from here.
 */
public class Lunar {
    /**
     * Years index LUNAR_INFO as year - MIN_YEAR, so only 1900 to 2100 work; other years throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;

    /**
     * One entry a lunar year from 1900: bits 0-3 the leap month (0 none), bits 4-15 the sizes of
     * months 12..1 (bit 15 is month 1, a set bit is 30 days, else 29), bit 16 a 30-day leap month.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    /**
     * Indexed by month - 1.
     */
    static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十",
            "冬", "腊"};
    /**
     * Indexed by day / 10: 0 for days 1-9, 1 for days 11-19, 2 for days 21-29.
     */
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九",
            "十"};

    /** Lunar 1900-01-01 is solar 1900-01-31, day 0 of the offsets below. */
    private static Calendar base() {
        // UTC has no daylight-saving shifts, so every day is exactly DAY_IN_MILLIS long and day
        // differences divide evenly.
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so the base is midnight.
        c.clear();
        c.set(1900, Calendar.JANUARY, 31);
        return c;
    }

    /** The leap month of a lunar year, 0 when it has none. */
    public static int leapMonth(int year) {
        // The low four bits, 0 to 12.
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    public static int leapMonthDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        // Bit 16 (0x10000) picks 30 or 29 days.
        return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    /** Days of the (ordinary) month 1-12 of a lunar year. */
    public static int monthDays(int year, int month) {
        // Month 1 tests 0x10000 >> 1 = 0x8000 (bit 15), and month 12 tests 0x10000 >> 12 = 0x10
        // (bit 4).
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    public static int yearDays(int year) {
        // Twelve ordinary months plus the leap month if any, so 348 to 390 days.
        int days = leapMonthDays(year);
        for (int month = 1; month <= 12; month++) {
            days += monthDays(year, month);
        }
        return days;
    }

    /**
     * The solar date "yyyy-MM-dd" of a lunar date. A leap month that the year does not have is
     * taken as the ordinary month.
     */
    public static String getSolarFromLunar(int year, int month, int day, boolean isLeapMonth) {
        int offset = 0;
        // Sums every whole year before the target, up to 200 years on each call.
        for (int y = MIN_YEAR; y < year; y++) {
            offset += yearDays(y);
        }
        int leap = leapMonth(year);
        for (int m = 1; m < month; m++) {
            offset += monthDays(year, m);
            // The leap month follows the ordinary month of the same number, so its days count once
            // month m has passed.
            if (m == leap) {
                offset += leapMonthDays(year);
            }
        }
        // A leap month comes after the ordinary one, so the ordinary month's days are skipped
        // first. A leap request for a month the year lacks falls through as that ordinary month.
        if (isLeapMonth && month == leap) {
            offset += monthDays(year, month);
        }
        Calendar c = base();
        // Day 1 adds nothing beyond offset, so lunar 1900 month 1 day 1 returns the base date
        // itself.
        c.add(Calendar.DAY_OF_MONTH, offset + day - 1);
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The lunar date of a solar date (month 1-12): {year, month, day, 1 if a leap month else 0}.
     */
    public static int[] getLunarFromSolar(int year, int month, int day) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        // Whole days from the base; both values are UTC midnights, so the division is exact. The
        // solar date must be on or after the base day.
        int offset = (int) ((c.getTimeInMillis() - base().getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
        int y = MIN_YEAR;
        // Strips whole lunar years, leaving y at the lunar year that holds the date.
        while (offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        int leap = leapMonth(y);
        int m = 1;
        boolean isLeap = false;
        while (true) {
            // Walks the months in order, e.g. with leap month 4 it visits 1, 2, 3, 4, leap 4, 5
            // and so on until offset fits within one month.
            int days = isLeap ? leapMonthDays(y) : monthDays(y, m);
            if (offset < days) {
                break;
            }
            offset -= days;
            // After ordinary month leap, steps into its leap copy without advancing m; after the
            // leap copy, moves on to m + 1.
            if (!isLeap && m == leap) {
                isLeap = true;
            } else {
                isLeap = false;
                m++;
            }
        }
        // offset is now 0-based within the month, so +1 gives the day.
        return new int[] {y, m, offset + 1, isLeap ? 1 : 0};
    }

    /** "正月", "闰四月", "腊月". */
    public static String getMonthName(int month, boolean isLeapMonth) {
        // Example: month 4 with the leap flag gives "闰四月"; months must be 1-12.
        return (isLeapMonth ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
    }

    /** "初一", "十五", "廿三", "三十". */
    public static String getDayName(int day) {
        // Days 10 and 20 are handled first because the formula would give DAY_TENS[1] + DIGITS[9]
        // and DAY_TENS[2] + DIGITS[9].
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        // Example: day 23 gives DAY_TENS[2] "廿" and DIGITS[22 % 10 = 2] "三", so "廿三"; day 15 gives
        // "十五".
        return DAY_TENS[day / 10] + DIGITS[(day - 1) % 10];
    }
}
