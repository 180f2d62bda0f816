/*
 * Splits names into tokens for pinyin matching. get walks the string one char at a time. A Han
 * character first flushes the pending run of other text as a LATIN token, then becomes its own
 * PINYIN token; whitespace only flushes the run, and anything else is gathered into it. One shared
 * instance holds the transliterator.
 */
package cn.dradaria.calendar.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a name into tokens: each Chinese character becomes a PINYIN token whose target is its
 * upper-case reading (from the framework's ICU "Han-Latin" transliteration), and each run of other
 * non-blank characters becomes a LATIN token passed through unchanged. Blanks separate tokens.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    /**
     * Latin-ASCII after Han-Latin strips tone marks, so targets are plain ASCII letters.
     */
    private final Transliterator mHanToLatin;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        mHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // Null gives an empty list, and so does blank-only input.
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Tests a single UTF-16 char. A Han character outside the Basic Multilingual Plane
            // arrives as two surrogates whose script is not HAN, so it joins the LATIN run.
            boolean han = Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
            // Flushing before a Han character keeps the order, e.g. "ab李c" gives LATIN "ab",
            // PINYIN "李", LATIN "c".
            if (han || Character.isWhitespace(c)) {
                addLatin(tokens, latin);
            }
            if (han) {
                String s = String.valueOf(c);
                // trim drops spacing the transliterator may add, and ROOT upper-casing avoids
                // locale-specific letters such as the Turkish dotted I.
                String pinyin = mHanToLatin.transliterate(s).trim().toUpperCase(Locale.ROOT);
                tokens.add(new Token(Token.PINYIN, s, pinyin));
            } else if (!Character.isWhitespace(c)) {
                latin.append(c);
            }
        }
        addLatin(tokens, latin);
        return tokens;
    }

    private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            String s = latin.toString();
            tokens.add(new Token(Token.LATIN, s, s));
            // Cleared so the next run starts empty.
            latin.setLength(0);
        }
    }
}
