/*
 * Decides whether a dialled string is an emergency number for a region by matching it against the
 * region's emergency pattern from PhoneNumberUtil metadata. Both public checks share one helper
 * and differ only in whether a match at the start of the digits is enough.
 */
package cn.dradaria.i18n.phonenumbers;

import java.util.regex.Pattern;

public class ShortNumberUtil {
    private final PhoneNumberUtil phoneUtil;

    public ShortNumberUtil() {
        this.phoneUtil = PhoneNumberUtil.getInstance();
    }

    ShortNumberUtil(PhoneNumberUtil util) {
        this.phoneUtil = util;
    }

    public boolean connectsToEmergencyNumber(String number, String regionCode) {
        return matchesEmergencyNumberHelper(number, regionCode, true);
    }

    public boolean isEmergencyNumber(String number, String regionCode) {
        return matchesEmergencyNumberHelper(number, regionCode, false);
    }

    /**
     * Strings starting with a plus sign, and regions with no metadata or no emergency entry, give
     * false. Prefix matching is never used for region "BR", even through
     * connectsToEmergencyNumber.
     */
    private boolean matchesEmergencyNumberHelper(String number, String regionCode, boolean allowPrefixMatch) {
        String possibleNumber = PhoneNumberUtil.extractPossibleNumber(number);
        boolean allowPrefixMatchForRegion = false;
        if (PhoneNumberUtil.PLUS_CHARS_PATTERN.matcher(possibleNumber).lookingAt()) {
            return false;
        }
        Phonemetadata.PhoneMetadata metadata = this.phoneUtil.getMetadataForRegion(regionCode);
        if (metadata == null || !metadata.hasEmergency()) {
            return false;
        }
        Pattern emergencyNumberPattern = Pattern.compile(metadata.getEmergency().getNationalNumberPattern());
        String normalizedNumber = PhoneNumberUtil.normalizeDigitsOnly(possibleNumber);
        if (allowPrefixMatch && !regionCode.equals("BR")) {
            allowPrefixMatchForRegion = true;
        }
        if (allowPrefixMatchForRegion) {
            return emergencyNumberPattern.matcher(normalizedNumber).lookingAt();
        }
        return emergencyNumberPattern.matcher(normalizedNumber).matches();
    }
}
