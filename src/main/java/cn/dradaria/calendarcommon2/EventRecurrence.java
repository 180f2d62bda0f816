/*
 * Reads an RRULE-style string into public fields and answers a few questions about the repeat
 * pattern that display code asks. parse fills freq and the four day lists with their counts. The
 * repeatsXxx methods then test only freq and those counts. Weekdays are kept as single-bit flags
 * (SU to SA), so a set of days can be OR-ed together and compared in one step. startDate is never
 * touched by parse and must be set by the caller.
 */
package cn.dradaria.calendarcommon2;

import android.text.format.Time;

/**
 * A recurrence rule (RFC 5545 RRULE) as read by the recurrence text: its frequency, its BYDAY and
 * BYMONTHDAY lists, and the lunar parts. BYLUNARYEARDAY holds a lunar month followed by a
 * two-digit day ("805" is the 5th of the 8th month) and repeats once a lunar year;
 * BYLUNARMONTHDAY holds a lunar day and repeats every lunar month. The start date is set by the
 * caller.
 */
public class EventRecurrence {

    /**
     * Each frequency value is its position in FREQ_NAMES plus one.
     */
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    /**
     * Each day flag is one bit above the previous, so SU << i is the flag for DAY_NAMES[i].
     */
    public static final int SU = 0x00010000;
    public static final int MO = 0x00020000;
    public static final int TU = 0x00040000;
    public static final int WE = 0x00080000;
    public static final int TH = 0x00100000;
    public static final int FR = 0x00200000;
    public static final int SA = 0x00400000;

    private static final String[] FREQ_NAMES = {
            "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"
    };
    /**
     * Ordered as Time's week days, 0 = Sunday, so an index here is also a Time week day.
     */
    private static final String[] DAY_NAMES = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

    public Time startDate;
    /** One of DAILY..YEARLY; 0 when the rule has no FREQ or an unknown one. */
    public int freq;

    public int[] byday;
    /** The week number before each day of byday, as in "2MO"; 0 when there is none. */
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;
    public int[] bylunaryearday;
    public int bylunaryeardayCount;
    public int[] bylunarmonthday;
    public int bylunarmonthdayCount;

    /**
     * Reads the rule's parts; other parts (WKST, COUNT, UNTIL, INTERVAL...) are skipped.
     *
     * @throws IllegalArgumentException for a BYDAY day or a number that cannot be read
     */
    public void parse(String recur) {
        freq = 0;
        // Only the counts are reset; arrays from an earlier parse stay, so readers must use the
        // counts, not the array lengths.
        bydayCount = bymonthdayCount = bylunaryeardayCount = bylunarmonthdayCount = 0;
        for (String part : recur.split(";")) {
            int eq = part.indexOf('=');
            // Parts without '=' (an empty part after a trailing ';', say) are skipped.
            if (eq < 0) {
                continue;
            }
            String name = part.substring(0, eq);
            String value = part.substring(eq + 1);
            if (name.equals("FREQ")) {
                // An unknown name gives indexOf -1, so freq becomes 0.
                freq = indexOf(FREQ_NAMES, value) + 1;
            } else if (name.equals("BYDAY")) {
                String[] days = value.split(",");
                byday = new int[days.length];
                bydayNum = new int[days.length];
                bydayCount = days.length;
                for (int i = 0; i < days.length; i++) {
                    String d = days[i];
                    // The day name is the last two characters, so "-1FR" reads as "FR" with prefix
                    // "-1"; Math.max keeps strings shorter than two from indexing below 0.
                    int index = indexOf(DAY_NAMES, d.substring(Math.max(0, d.length() - 2)));
                    if (index < 0) {
                        throw new IllegalArgumentException("bad day: " + d);
                    }
                    byday[i] = SU << index;
                    // "2MO" gives 2 and "-1FR" gives -1. A prefix that isn't a number throws
                    // NumberFormatException, which is an IllegalArgumentException.
                    bydayNum[i] = d.length() > 2
                            ? Integer.parseInt(d.substring(0, d.length() - 2)) : 0;
                }
            } else if (name.equals("BYMONTHDAY")) {
                // A later BYMONTHDAY part replaces an earlier one, and the same holds for every
                // list.
                bymonthday = parseList(value);
                bymonthdayCount = bymonthday.length;
            } else if (name.equals("BYLUNARYEARDAY")) {
                bylunaryearday = parseList(value);
                bylunaryeardayCount = bylunaryearday.length;
            } else if (name.equals("BYLUNARMONTHDAY")) {
                bylunarmonthday = parseList(value);
                bylunarmonthdayCount = bylunarmonthday.length;
            }
        }
    }

    /** Weekly on Monday to Friday, each day without a week number. */
    public boolean repeatsOnEveryWeekDay() {
        // Exactly five entries are required, so a duplicate such as MO,MO,TU,WE,TH passes this
        // test but fails the final mask comparison.
        if (freq != WEEKLY || bydayCount != 5) {
            return false;
        }
        int days = 0;
        for (int i = 0; i < bydayCount; i++) {
            if (bydayNum[i] != 0) {
                return false;
            }
            days |= byday[i];
        }
        return days == (MO | TU | WE | TH | FR);
    }

    /** Monthly on a lunar day of the month (BYLUNARMONTHDAY). */
    public boolean repeatsMonthlyOnLunarDayCount() {
        return freq == MONTHLY && bylunarmonthdayCount > 0;
    }

    /** Once a lunar year on a lunar month and day (BYLUNARYEARDAY), as birthdays are saved. */
    public boolean repeatsMonthlyOnLunarYearCount() {
        // Both lunar tests require MONTHLY and are told apart only by which lunar list was filled.
        return freq == MONTHLY && bylunaryeardayCount > 0;
    }

    /** Maps a Time week day (0 = Sunday to 6 = Saturday) to its day flag, SU to SA. */
    public static int timeDay2Day(int day) {
        // Example: 3 (Wednesday) gives SU << 3 = WE.
        return SU << day;
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            // The match is exact and case-sensitive, so "mo" or " MO" is not found.
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static int[] parseList(String value) {
        // An empty value splits to one empty item, and, like an item with spaces, it throws
        // NumberFormatException.
        String[] items = value.split(",");
        int[] result = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = Integer.parseInt(items[i]);
        }
        return result;
    }
}
