package cn.dradaria.calendar.util;

import android.text.TextUtils;
import android.util.Log;
import android.widget.SectionIndexer;

import cn.dradaria.calendar.settings.City;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Section index for a flat list. Section i covers counts[i] items starting at mPositions[i]. For
 * example, counts {3,2,4} give positions {0,3,5} and a total of 9.
 */
public class CitySectionIndexer implements SectionIndexer {

    private String[] mSections;
    private int[] mPositions;
    private int mCount;

    private static final String BLANK_HEADER_STRING = " ";

    /**
     * Constructor.
     * 
     * @param sections a list of section names
     * @param counts a list of integer that represent the number of items in
     *        each section
     */
    public CitySectionIndexer(String[] sections, int[] counts) {
        if (sections == null || counts == null) {
            throw new NullPointerException();
        }

        if (sections.length != counts.length) {
            throw new IllegalArgumentException(
                    "The sections and counts arrays must have the same length");
        }

        // Keeps and edits the caller's array in place, so the caller sees the blank or trimmed
        // names too.
        mSections = sections;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            // Null or empty names become a single space. Other names are trimmed, so name lookups
            // must use the trimmed form.
            if (TextUtils.isEmpty(mSections[i])) {
                mSections[i] = BLANK_HEADER_STRING;
            } else if (!mSections[i].equals(BLANK_HEADER_STRING)) {
                mSections[i] = mSections[i].trim();
            }
            mPositions[i] = position;
            position += counts[i];
        }

        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * Returns the starting position in the list of items of the section with
     * the given index, or -1 if the index is out of range.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= mSections.length) {
            return -1;
        }

        return mPositions[sectionIndex];
    }

    /**
     * Returns the starting position in the list of items of the section with
     * the given name, falling back to the nearest following section.
     * 
     * @param section a section name
     */
    public int getPositionForSection(String section) {
        // Tries an exact, case-sensitive match first, then falls back to the nearest following
        // section.
        int position = -1;
        for (int i = 0; i < mSections.length; i++) {
            if (mSections[i].equals(section)) {
                Log.i("City", "getPositionForSection=" + mSections[i]);
                position = mPositions[i];
                break;
            }
        }

        if (-1 == position) {
            position = getPositionForNotInSection(section);
        }

        return position;
    }

    /**
     * section must be non-null, and non-empty unless it is "#". "#" goes to the start of the last
     * section, or 0 if there are none.
     */
    private int getPositionForNotInSection(String section) {
        int position = -1;
        if (section.equals("#")) {
            position = 0;
            if (mSections.length > 0) {
                position = mPositions[mSections.length - 1];
            }

        } else {
            for (int i = 0; i < mSections.length; i++) {
                if (mSections[i] == null) {
                    continue;
                }

                // Reaching the last section always takes its start. With sections A,C,F,#, "Z"
                // falls through to "#".
                if (i == mSections.length - 1) {
                    position = mPositions[i];
                    break;
                }

                if (mSections[i].equalsIgnoreCase(section)) {
                    position = mPositions[i];
                    break;
                }

                // Takes the first letter section that comes after the requested first character.
                // With sections A,C,F, "B" gets the start of C.
                if (isAlpha(mSections[i].charAt(0))
                        && mSections[i].charAt(0) > section.charAt(0)) {
                    position = mPositions[i];
                    break;
                }
            }

            if (position == -1) {
                position = 0;
            }
        }
        return position;
    }

    private boolean isAlpha(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    /**
     * Given the current position in the list of items, returns the index of the
     * corresponding section.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }

        // mPositions is non-decreasing. A zero count would repeat a position, and the search could
        // then land on either section. buildFromSortKeys never passes zero counts.
        int index = Arrays.binarySearch(mPositions, position);

        /*
         * Consider this example: section positions are 0, 3, 5; the supplied
         * position is 4. The section corresponding to position 4 starts at
         * position 3, so the expected return value is 1. Binary search will not
         * find 4 in the array and thus will return -insertPosition-1, i.e. -3.
         * To get from that number to the expected value of 1 we need to negate
         * and subtract 2.
         */
        return index >= 0 ? index : -index - 2;
    }

    /**
     * Buckets sort keys into A–Z plus "#" and keeps only non-empty buckets, in that order. Keys
     * starting B, B, D and a digit give sections B,D,# with counts 2,1,1. Returns null for an
     * empty list.
     */
    public static CitySectionIndexer buildFromSortKeys(ArrayList<City> keys) {
        final int SECTION_SIZE = 27;
        final String SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        final int[] countArray = new int[SECTION_SIZE];
        for (int i = 0; i < keys.size(); i++) {
            char section = CitySectionIndexer.getSection(
                    CitySectionIndexer.getPinyinSortKey(keys.get(i).mCityName));

            if ('#' != section) {
                // getSection() yields only 'A'..'Z' or '#', so this index stays within 0..25.
                countArray[section - 'A']++;
            } else {
                countArray[SECTIONS.length() - 1]++;
            }
        }

        int actualSize = 0;
        for (int count : countArray) {
            if (count != 0) {
                actualSize++;
            }
        }

        CitySectionIndexer si = null;
        if (actualSize > 0) {
            String[] sections = new String[actualSize];
            int[] counts = new int[actualSize];
            int index = 0;
            for (int i = 0; i < SECTION_SIZE; i++) {
                if (countArray[i] != 0) {
                    sections[index] = SECTIONS.substring(i, i + 1);
                    counts[index] = countArray[i];
                    index++;
                }
            }

            si = new CitySectionIndexer(sections, counts);
        }

        return si;
    }

    // Returns the upper-case first letter, or '#' if it is not a Latin letter
    private static char getSection(String curString) {
        char firstChar = '#';
        if (!TextUtils.isEmpty(curString)) {
            firstChar = curString.charAt(0);
            if (firstChar >= 'A' && firstChar <= 'Z') {
                return firstChar;
            } else if (firstChar >= 'a' && firstChar <= 'z') {
                firstChar = curString.toUpperCase(Locale.US).charAt(0);
            } else {
                return '#';
            }
        }

        return firstChar;
    }

    /**
     * Same rule as getSection(), returned as a one-character string.
     */
    public static String getSectionForPinYin(String curString) {
        char firstChar = '#';
        if (!TextUtils.isEmpty(curString)) {
            firstChar = curString.charAt(0);
            if (firstChar >= 'A' && firstChar <= 'Z') {
                return String.valueOf(firstChar);
            } else if (firstChar >= 'a' && firstChar <= 'z') {
                firstChar = curString.toUpperCase(Locale.US).charAt(0);
            } else {
                return String.valueOf('#');
            }
        }

        return String.valueOf(firstChar);
    }

    /**
     * Joins tokens with single spaces. Type-2 tokens give their target and then their source, so
     * two such tokens become "t1 s1 t2 s2". Null or empty tokens leave the name unchanged.
     */
    public static String getPinyinSortKey(String name) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);
        String minimalCompare = name;
        if (tokens != null && tokens.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (HanziToPinyin.Token token : tokens) {
                // Put Chinese character's pinyin, then proceed with the
                // character itself.
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(token.target);
                    sb.append(' ');
                    sb.append(token.source);
                } else {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(token.source);
                }
            }
            minimalCompare = sb.toString();
        }
        return minimalCompare;
    }

}
