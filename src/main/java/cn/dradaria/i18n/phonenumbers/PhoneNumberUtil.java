/*
 * Extracts a possible number from dialled text, normalises its digits and looks up short-number
 * metadata by region, for the short-number checks. extractPossibleNumber trims raw text with the
 * three patterns in a fixed order. normalizeDigitsOnly passes straight on to libphonenumber.
 * getMetadataForRegion reads from the metadata source held by the one shared instance, which
 * getInstance creates on first use.
 */
package cn.dradaria.i18n.phonenumbers;

import com.google.i18n.phonenumbers.metadata.DefaultMetadataDependenciesProvider;
import com.google.i18n.phonenumbers.metadata.source.RegionMetadataSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The number rules ShortNumberUtil needs. Region metadata and digit normalisation are handed on
 * to libphonenumber; the two patterns and extractPossibleNumber follow its rules, which it keeps
 * package-private.
 */
public class PhoneNumberUtil {
    /**
     * The ASCII plus sign and its fullwidth form; either one counts as a leading plus.
     */
    static final String PLUS_CHARS = "+\uFF0B";
    /**
     * One or more plus signs of either form in a row.
     */
    static final Pattern PLUS_CHARS_PATTERN = Pattern.compile("[" + PLUS_CHARS + "]+");
    // The first character that can start a number: a plus sign or a digit.
    private static final Pattern VALID_START_CHAR_PATTERN =
            Pattern.compile("[" + PLUS_CHARS + "\\p{Nd}]");
    // Where a second number starts, as in "(530) 583-6985 x302/x2303".
    private static final Pattern SECOND_NUMBER_START_PATTERN = Pattern.compile("[\\\\/] *x");
    // Trailing characters that are neither letters, digits nor '#'.
    private static final Pattern UNWANTED_END_CHAR_PATTERN =
            Pattern.compile("[[\\P{N}&&\\P{L}]&&[^#]]+$");

    /**
     * Created on the first getInstance call and reused after that; only getInstance reads or
     * writes it.
     */
    private static PhoneNumberUtil sInstance;

    private final RegionMetadataSource mShortNumberMetadata;

    PhoneNumberUtil(RegionMetadataSource shortNumberMetadata) {
        mShortNumberMetadata = shortNumberMetadata;
    }

    /**
     * Synchronized, so two first callers can't both build an instance; every later call returns
     * the same object.
     */
    public static synchronized PhoneNumberUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PhoneNumberUtil(DefaultMetadataDependenciesProvider.getInstance()
                    .getShortNumberMetadataSource());
        }
        return sInstance;
    }

    /**
     * Drops everything before the first plus sign or digit, any second number, and trailing
     * punctuation; "" when there is no such start.
     */
    static String extractPossibleNumber(String number) {
        Matcher m = VALID_START_CHAR_PATTERN.matcher(number);
        if (!m.find()) {
            return "";
        }
        // Keeps the text from the first plus or digit on, so a label such as "Tel: " is dropped.
        number = number.substring(m.start());
        // The trailing trim runs before the second-number cut. For example "+1 650-253-0000)."
        // ends in ")." and becomes "+1 650-253-0000".
        Matcher trailing = UNWANTED_END_CHAR_PATTERN.matcher(number);
        if (trailing.find()) {
            number = number.substring(0, trailing.start());
        }
        // Cuts at the first slash or backslash that is followed by optional spaces and an x. For
        // example "530) 583-6985 x302/x2303" becomes "530) 583-6985 x302".
        Matcher second = SECOND_NUMBER_START_PATTERN.matcher(number);
        if (second.find()) {
            number = number.substring(0, second.start());
        }
        return number;
    }

    /** Keeps the digits only, any script's digits turned into ASCII ones. */
    static String normalizeDigitsOnly(String number) {
        return com.google.i18n.phonenumbers.PhoneNumberUtil.normalizeDigitsOnly(number);
    }

    /** The short-number metadata of a region, with its emergency numbers; null for an unknown region. */
    Phonemetadata.PhoneMetadata getMetadataForRegion(String regionCode) {
        if (regionCode == null) {
            return null;
        }
        // An IllegalArgumentException from the source is reported as null, the same as an unknown
        // region.
        try {
            com.google.i18n.phonenumbers.Phonemetadata.PhoneMetadata metadata =
                    mShortNumberMetadata.getMetadataForRegion(regionCode);
            // Each call makes a new wrapper around libphonenumber's metadata for the region.
            return metadata == null ? null : new Phonemetadata.PhoneMetadata(metadata);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
