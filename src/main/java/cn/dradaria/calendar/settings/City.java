/*
 * Holds one city's name, country, time zone and id, loaded from or saved to SharedPreferences
 * under keys suffixed with a numeric slot, plus a section letter derived from the name through
 * CitySectionIndexer. Reading with the same index used for saving restores the four stored
 * strings.
 */
package cn.dradaria.calendar.settings;

import android.content.SharedPreferences;

import cn.dradaria.calendar.util.CitySectionIndexer;

public class City implements Cloneable {

    public String mCityName;
    public String mTimeZone;
    public String mCityId;
    public String mCountryName;
    public String mCityLetter;

    private static final String CITY_NAME = "city_name_";
    private static final String CITY_TIME_ZONE = "city_tz_";
    private static final String CITY_ID = "city_id_";
    private static final String COUNTRY_NAME = "country_name_";
    private static final String CITY_SORT_KEY = "city_sort_key";

    /**
     * Any key absent from the preferences leaves its field null; the section letter is only
     * computed when a name was found.
     */
    public City(SharedPreferences prefs, int index) {
        mCityName = prefs.getString((CITY_NAME + index), null);
        mTimeZone = prefs.getString((CITY_TIME_ZONE + index), null);
        mCityId = prefs.getString((CITY_ID + index), null);
        mCountryName = prefs.getString((COUNTRY_NAME + index), null);
        if (null != mCityName) {
            mCityLetter = CitySectionIndexer.getSectionForPinYin(CitySectionIndexer
                    .getPinyinSortKey(mCityName));
        }
    }

    public City(String name, String countryName, String timezone, String id) {
        mCityName = name;
        mCountryName = countryName;
        mTimeZone = timezone;
        mCityId = id;
        mCityLetter = CitySectionIndexer.getSectionForPinYin(CitySectionIndexer
                .getPinyinSortKey(mCityName));
    }

    /**
     * The copy is built through the four-argument constructor, so its section letter is recomputed
     * and mChecked starts false instead of being copied.
     */
    public final Object clone() throws CloneNotSupportedException {
        super.clone();
        return new City(mCityName, mCountryName, mTimeZone, mCityId);
    }

    @Override
    public String toString() {
        return "City{name=" + mCityName + ", timezone=" + mTimeZone + ", id=" + mCityId + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof City)) {
            return false;
        }
        City ci = (City) o;
        if (!this.mCityName.equals(ci.mCityName) || !this.mTimeZone.equals(ci.mTimeZone)
                || !this.mCityId.equals(ci.mCityId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The section letter and mChecked are not written, so they are not restored when the city is
     * read back.
     */
    public void saveCityToSharedPrefs(SharedPreferences.Editor editor, int id) {
        editor.putString((CITY_NAME + id), mCityName);
        editor.putString((CITY_TIME_ZONE + id), mTimeZone);
        editor.putString((CITY_ID + id), mCityId);
        editor.putString((COUNTRY_NAME + id), mCountryName);
    }

    // Whether the city is checked.
    public boolean mChecked = false;
}
