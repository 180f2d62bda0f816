/*
 * Static helpers around one preferences file, city_list_file, which holds the user's saved city
 * list, a home city and a top city, plus lookups into the city arrays in resources (names, time
 * zones, countries and ids, matched by index). A saved list is a count under number_of_cities
 * followed by one entry per index written by City.saveCityToSharedPrefs, and the loaders read
 * indexes from 0 up to that count back through the City constructor. The home city has a state
 * string: ADD after setHomeCity or resetDefaultHomeCity, DELETE after removeHomeCity, and IDLE
 * when nothing is stored. isHomeCity, isHomeCitySet and shouldSetHomeCity each read that state
 * differently.
 */
package cn.dradaria.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Time;

import cn.dradaria.calendar.preset.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class WorldclockDbHelper {

    // PREFERENCES for world clock activity
    private static final String CITY_LIST_FILE = "city_list_file";
    private static final String NUMBER_OF_CITIES = "number_of_cities";
    private static final String KEY_HOME_CITY_STATE = "HOME_CITY_STATE";
    private static final String KEY_HOME_CITY_ID = "HOME_CITY_ID";
    private static final String KEY_TOP_CITY_ID = "TOP_CITY_ID";
    /** default home city id */
    public static final String HOME_CITY_DEFAULT_ID = "C255";
    /** default home city id for a time zone */
    public static final HashMap<String, String> TimeZoneDefaultCity;
    /** index of the default home city in the city arrays */
    public static final int HOME_TIMEZONE_CITY_INDEX = 254;

    static {
        // Used by getDefaultHomeCityId: a zone listed here is resolved by searching
        // R.array.cities_id for the mapped id, instead of searching R.array.cities_tz for the
        // zone.
        TimeZoneDefaultCity = new HashMap<String, String>();
        TimeZoneDefaultCity.put("Asia/Shanghai", "C255");
    }

    /**
     * Values of the home city state stored under KEY_HOME_CITY_STATE; a missing state reads as
     * IDLE.
     */
    private static final String HOME_CITY_ADD = "ADD";
    private static final String HOME_CITY_DELETE = "DELETE";
    private static final String HOME_CITY_IDLE = "IDLE";

    public static void updateCitiesWithMap(Context context, LinkedHashMap<String, City> cities) {
        updateCitiesWithList(context, cities.values());
    }

    /**
     * Writes the count and then each city at its position in iteration order. apply makes the new
     * values visible in memory at once and writes the file in the background.
     */
    public static void updateCitiesWithList(Context context, Collection<City> col) {
        SharedPreferences prefs = context.getSharedPreferences(
                CITY_LIST_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(NUMBER_OF_CITIES, col.size());
        int count = 0;
        for (Iterator<City> i = col.iterator(); i.hasNext();) {
            City c = i.next();
            c.saveCityToSharedPrefs(editor, count);
            count++;
        }

        editor.apply();
    }

    /**
     * Same format as updateCitiesWithList, but written into the preferences object the caller
     * passes instead of city_list_file.
     */
    public static void saveRedCitiesToSharedPrefs(SharedPreferences prefs,
            LinkedHashMap<String, City> cities) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(NUMBER_OF_CITIES, cities.size());
        Collection<City> col = cities.values();
        int count = 0;
        for (Iterator<City> i = col.iterator(); i.hasNext();) {
            City c = i.next();
            c.saveCityToSharedPrefs(editor, count);
            count++;
        }
        editor.apply();
    }

    /**
     * Keyed by city id. Cities with a null name or time zone are skipped, and if two entries share
     * an id, the later one replaces the earlier but keeps its place in the order. A missing count
     * reads as -1, which yields an empty map.
     */
    public static LinkedHashMap<String, City> loadCitiesToMap(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(
                CITY_LIST_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        int size = prefs.getInt(NUMBER_OF_CITIES, -1);

        LinkedHashMap<String, City> cities = new LinkedHashMap<String, City>();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                City city = new City(prefs, i);
                if (city.mCityName != null && city.mTimeZone != null) {
                    cities.put(city.mCityId, city);
                }
            }

        }

        return cities;
    }

    /**
     * Same reading as loadCitiesToMap but without keying by id, so entries with duplicate ids are
     * all kept.
     */
    public static List<City> loadCitiesToList(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(
                CITY_LIST_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        int size = prefs.getInt(NUMBER_OF_CITIES, -1);

        List<City> cities = new ArrayList<City>();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                City city = new City(prefs, i);
                if (city.mCityName != null && city.mTimeZone != null) {
                    cities.add(city);
                }
            }

        }

        return cities;
    }

    /**
     * Builds the City stored at the last index of the saved list, without the null checks the
     * loaders apply.
     */
    public static City getDisplayCityInWidget(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                CITY_LIST_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        int size = pref.getInt(NUMBER_OF_CITIES, -1);
        return new City(pref, size - 1);
    }
    /**
     * Returns null when the four resource arrays differ in length. Otherwise it returns one City
     * per index, sorted by name with the default locale's Collator, so the order follows the
     * device language rather than plain character codes.
     */
    public static City[] loadAllSupportedCities(Context c) {
        Collator collator = Collator.getInstance();
        // Read city list from resources.
        Resources r = c.getResources();
        String[] cities = r.getStringArray(R.array.cities_names);
        String[] timezones = r.getStringArray(R.array.cities_tz);
        String[] countries = r.getStringArray(R.array.countries_names);
        String[] ids = r.getStringArray(R.array.cities_id);
        City[] tempList = null;
        if (cities.length == timezones.length && ids.length == cities.length
                && cities.length == countries.length) {
            tempList = new City[cities.length];
            for (int i = 0; i < cities.length; i++) {
                tempList[i] = new City(cities[i], countries[i], timezones[i],
                        ids[i]);
            }
            Arrays.sort(tempList, new Comparator<City>() {
                @Override
                public int compare(City c1, City c2) {
                    return collator.compare(c1.mCityName, c2.mCityName);
                }
            });
        }
        return tempList;
    }

    /**
     * True only when the state is exactly ADD and the stored id equals the city's id ignoring
     * case; a missing id is treated as HOME_CITY_DEFAULT_ID.
     */
    public static boolean isHomeCity(Context context, City c) {
        SharedPreferences sharedPref = context.getSharedPreferences(CITY_LIST_FILE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        if (sharedPref.getString(KEY_HOME_CITY_STATE, HOME_CITY_IDLE).equals(
                HOME_CITY_ADD)) {
            String homeCityId = sharedPref.getString(KEY_HOME_CITY_ID, HOME_CITY_DEFAULT_ID);
            if (homeCityId.equalsIgnoreCase(c.mCityId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares ignoring case: DELETE, IDLE or no stored state gives false, while ADD or any other
     * string gives true.
     */
    public static boolean isHomeCitySet(Context context) {
        String state = context.getSharedPreferences(CITY_LIST_FILE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString(KEY_HOME_CITY_STATE,
                HOME_CITY_IDLE);
        if (HOME_CITY_DELETE.equalsIgnoreCase(state) ||
                HOME_CITY_IDLE.equalsIgnoreCase(state)) {
            return false;
        }
        return true;
    }

    /**
     * Unlike isHomeCitySet, the comparison is exact: IDLE, a missing state or ADD gives true, and
     * anything else, including DELETE, gives false.
     */
    public static boolean shouldSetHomeCity(Context context) {
        String homeCityState = context.getSharedPreferences(CITY_LIST_FILE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString(KEY_HOME_CITY_STATE,
                HOME_CITY_IDLE);
        return homeCityState.equals(HOME_CITY_IDLE) ||
                homeCityState.equals(HOME_CITY_ADD);
    }

    /**
     * Marks the home city as added and stores the id computed from the device's current time zone.
     */
    public static void resetDefaultHomeCity(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(CITY_LIST_FILE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_HOME_CITY_STATE, HOME_CITY_ADD);
        editor.putString(KEY_HOME_CITY_ID, getDefaultHomeCityId(context));
        editor.apply();
    }

    /**
     * Finds an index for the device's time zone and returns that entry of R.array.cities_id. If
     * the zone has an entry in TimeZoneDefaultCity, the mapped id is searched for among the ids;
     * otherwise the first city whose zone equals the device zone exactly is taken. For example,
     * "Asia/Shanghai" leads to a search for "C255", and a zone with no matching city falls back to
     * index HOME_TIMEZONE_CITY_INDEX.
     */
    public static String getDefaultHomeCityId(Context context) {
        Resources r = context.getResources();
        String homeTZ = Time.getCurrentTimezone();
        String cities[] = r.getStringArray(R.array.cities_names);
        String timezones[] = r.getStringArray(R.array.cities_tz);
        String ids[] = r.getStringArray(R.array.cities_id);
        int size = timezones.length;
        int index = -1;
        String cityId = TimeZoneDefaultCity.get(homeTZ);
        boolean isCityIdEmpty = TextUtils.isEmpty(cityId);
        for (int i = 0; i < size; i++) {

            if (!isCityIdEmpty) {
                if (ids[i].equals(cityId)) {
                    index = i;
                    break;
                }
            } else {
                if (timezones[i].equals(homeTZ)) {
                    index = i;
                    break;
                }
            }

        }
        if (-1 == index) {
            index = HOME_TIMEZONE_CITY_INDEX;
        }
        return ids[index];
    }

    /**
     * Scans every city and keeps the last one whose zone is "Asia/Shanghai" ignoring case; it
     * returns an empty string if none matches.
     */
    public static String getDefaultHomeCity(Context context) {
        Resources r = context.getResources();
        String homeTZ = Time.getCurrentTimezone();
        String cities[] = r.getStringArray(R.array.cities_names);
        String timezones[] = r.getStringArray(R.array.cities_tz);
        // only beijing
        String city = "";
        for (int i = 0; i < timezones.length; i++) {
            if ("Asia/Shanghai".equalsIgnoreCase(timezones[i])) {
                city = cities[i];
            }
        }
        return city;
    }

    /**
     * The loop does not stop at a match, so when several cities share the zone, the last one in
     * the array wins. No match returns an empty string, and a null tz throws.
     */
    public static String getHomeCityByTimeZone(Context context, String tz) {
        Resources r = context.getResources();
        String cities[] = r.getStringArray(R.array.cities_names);
        String timezones[] = r.getStringArray(R.array.cities_tz);
        String city = "";
        for (int i = 0; i < timezones.length; i++) {
            if (tz.equalsIgnoreCase(timezones[i])) {
                city = cities[i];
            }
        }
        return city;
    }
    /**
     * Returns null when no home city id has been stored. The state is not checked, so an id that
     * remains after removeHomeCity, which changes only the state, is still returned.
     */
    public static String getHomeCityId(Context context) {
        return context.getSharedPreferences(CITY_LIST_FILE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString(KEY_HOME_CITY_ID, null);
    }

    public static void setHomeCity(Context context, String cityId) {
        SharedPreferences sharedPref = context.getSharedPreferences(CITY_LIST_FILE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_HOME_CITY_STATE, HOME_CITY_ADD);
        editor.putString(KEY_HOME_CITY_ID, cityId);
        editor.apply();
    }
    public static void removeHomeCity(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(CITY_LIST_FILE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_HOME_CITY_STATE, HOME_CITY_DELETE);
        editor.apply();
    }

    /**
     * The top city id is stored separately from the home city and has no state; getTopCityId
     * returns null until one is set.
     */
    public static void setTopCity(Context context, String cityId) {
        SharedPreferences sharedPref = context.getSharedPreferences(CITY_LIST_FILE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_TOP_CITY_ID, cityId);
        editor.apply();
    }

    public static String getTopCityId(Context context) {
        return context.getSharedPreferences(CITY_LIST_FILE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString(KEY_TOP_CITY_ID, null);
    }
}
