/*
 * Tests how the home city is chosen from the default time zone, and how pinyin sort keys give city
 * lists their letter sections. Both depend on JVM-wide defaults, the zone and the locale, which
 * these tests change. The values captured when the test object is built are put back after each
 * test, so later tests see the original settings.
 */
package cn.dradaria.calendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.dradaria.calendar.util.CitySectionIndexer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CityArraysTest {
    private final TimeZone mDevice = TimeZone.getDefault();
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDevice);
        Locale.setDefault(mLocale);
    }

    @Test
    public void defaultHomeCityFollowsTheDeviceZoneWithShanghaiFallback() {
        Context context = RuntimeEnvironment.getApplication();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // A Shanghai device zone gives the default home city id, whose city name is Beijing.
        assertEquals(WorldclockDbHelper.HOME_CITY_DEFAULT_ID,
                WorldclockDbHelper.getDefaultHomeCityId(context));
        assertEquals("Beijing", WorldclockDbHelper.getDefaultHomeCity(context));

        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        String paris = WorldclockDbHelper.getDefaultHomeCityId(context);
        // Resetting stores the id that matches the current zone. Afterwards exactly one supported
        // city, Paris, counts as home, and each failure message names the city being checked.
        WorldclockDbHelper.resetDefaultHomeCity(context);
        assertEquals(paris, WorldclockDbHelper.getHomeCityId(context));
        City[] all = WorldclockDbHelper.loadAllSupportedCities(context);
        for (City c : all) {
            assertEquals(c.mCityName, c.mCityName.equals("Paris"),
                    WorldclockDbHelper.isHomeCity(context, c));
        }
        // The zone id matches whatever its letter case.
        assertEquals("Paris", WorldclockDbHelper.getHomeCityByTimeZone(context, "europe/paris"));

        // A zone no city has falls back to the city at HOME_TIMEZONE_CITY_INDEX.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Chita"));
        // No city has Asia/Chita, so the default id is returned, while a direct lookup by that
        // zone gives an empty string.
        assertEquals(WorldclockDbHelper.HOME_CITY_DEFAULT_ID,
                WorldclockDbHelper.getDefaultHomeCityId(context));
        assertEquals("", WorldclockDbHelper.getHomeCityByTimeZone(context, "Asia/Chita"));
    }

    @Test
    public void chineseNamesSortAndSectionByTheirPinyin() {
        // Each Chinese character becomes its uppercase syllable followed by the character, with
        // spaces in between. Names without Chinese characters stay as they are.
        assertEquals("BEI 北 JING 京", CitySectionIndexer.getPinyinSortKey("北京"));
        assertEquals("New York", CitySectionIndexer.getPinyinSortKey("New York"));
        ArrayList<City> cities = new ArrayList<City>(Arrays.asList(
                new City("北京", "China", "Asia/Shanghai", "C1"),
                new City("Berlin", "Germany", "Europe/Berlin", "C2"),
                new City("上海", "China", "Asia/Shanghai", "C3")));
        // The section letter comes from the pinyin, so 上海 is filed under S.
        assertEquals("S", cities.get(2).mCityLetter);
        CitySectionIndexer indexer = CitySectionIndexer.buildFromSortKeys(cities);
        assertEquals(Arrays.asList("B", "S"), Arrays.asList(indexer.getSections()));
        // Sections follow key order. A letter that has no section, P here, maps to the position of
        // the next section, S at 2.
        assertEquals(2, indexer.getPositionForSection("S"));
        assertEquals(2, indexer.getPositionForSection("P"));

        // A lowercase i is sectioned under I in a Turkish locale too.
        Locale.setDefault(new Locale("tr", "TR"));
        // Upper-casing i in a Turkish locale gives a dotted capital, so the letter has to be taken
        // independently of the locale to land under I.
        cities.add(new City("izmir", "Turkey", "Europe/Istanbul", "C4"));
        assertEquals("I", cities.get(3).mCityLetter);
        assertEquals(Arrays.asList("B", "I", "S"),
                Arrays.asList(CitySectionIndexer.buildFromSortKeys(cities).getSections()));
    }
}
