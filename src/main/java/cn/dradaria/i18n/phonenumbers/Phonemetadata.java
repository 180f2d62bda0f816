/*
 * Wraps libphonenumber's short-number PhoneMetadata, so that ShortNumberUtil reads only whether a
 * region has emergency numbers and what their description is.
 */
package cn.dradaria.i18n.phonenumbers;

/**
 * The region metadata ShortNumberUtil reads, handed on from libphonenumber's short-number
 * metadata.
 */
public final class Phonemetadata {

    /**
     * A holder for the nested class only; it is never instantiated.
     */
    private Phonemetadata() {
    }

    public static class PhoneMetadata {
        private final com.google.i18n.phonenumbers.Phonemetadata.PhoneMetadata mMetadata;

        /**
         * Package-private; PhoneNumberUtil.getMetadataForRegion builds it, and only after it has
         * checked the metadata for null.
         */
        PhoneMetadata(com.google.i18n.phonenumbers.Phonemetadata.PhoneMetadata metadata) {
            mMetadata = metadata;
        }

        public boolean hasEmergency() {
            return mMetadata.hasEmergency();
        }

        /** The region's emergency numbers; getNationalNumberPattern() gives their pattern. */
        public com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc getEmergency() {
            return mMetadata.getEmergency();
        }
    }
}
