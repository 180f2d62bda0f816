/*
 * Tests the city picker end to end, from the home-zone preference that opens it to the saved
 * choice. The time-zone screen's rows are tapped through its list, and the intent that screen
 * starts is used to build the picker. The picker's adapter is then checked for sort order, section
 * titles, pinned-header states, the letter strip, search filtering with highlighted matches, and
 * the way back. Filtering is awaited by polling the adapter's count, since its result may only
 * arrive after further main-looper work.
 */
package cn.dradaria.calendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.calendar.CalendarSettingsActivity;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.PinnedHeaderListView;
import cn.dradaria.commonui.widget.NubiaSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

    @Test
    public void pickCityFromSortedListLetterStripAndSearch() throws Exception {
        // As on platform versions that refuse world-readable preferences.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        // The home-zone row of the time-zone screen (on once its switch is) opens the picker.
        ActivityController<TimeZoneSettingsActivity> zones =
                Robolectric.buildActivity(TimeZoneSettingsActivity.class).setup();
        TimeZoneSettingsActivity screen = zones.get();
        tap(screen, screen.findPreference(TimeZoneSettingsActivity.KEY_HOME_TZ_ENABLED));
        tap(screen, screen.findPreference(TimeZoneSettingsActivity.KEY_HOME_TZ));
        ActivityController<NewCitiesActivity> controller = Robolectric.buildActivity(
                NewCitiesActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        NewCitiesActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.cities_list);
        ListAdapter adapter = list.getAdapter();

        // Every city, sorted, a letter title above the first city of each section only.
        List<String> names = names(adapter);
        assertEquals(activity.getResources().getStringArray(R.array.cities_names).length, names.size());
        Collator collator = Collator.getInstance();
        // Each adjacent pair must be in non-decreasing order under the default collator, and a
        // failure names the later city.
        for (int i = 1; i < names.size(); i++) {
            assertTrue(names.get(i), collator.compare(names.get(i - 1), names.get(i)) <= 0);
        }
        int firstL = firstStartingWith(names, "L");
        assertEquals("L", title(adapter, list, firstL));
        // Only the first city of a section shows its letter title. The next row's title is hidden,
        // so the helper returns null.
        assertEquals(null, title(adapter, list, firstL + 1));

        // Touching "L" on the letter strip jumps to its section.
        View strip = activity.findViewById(R.id.rightCharacterListView);
        // 11.5/27 of the height is the middle of the twelfth of 27 equal bands, where the strip's
        // L is expected.
        float y = strip.getHeight() * (11.5f / 27);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(firstL, list.getFirstVisiblePosition());
        // The pinned header shows the top section and is pushed up by the next one.
        PinnedHeaderListView.PinnedHeaderAdapter pinned = (PinnedHeaderListView.PinnedHeaderAdapter) adapter;
        // When a section's first row is on top, its header is fully shown. When the top row comes
        // just before a new section, the header is pushed up.
        assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_VISIBLE,
                pinned.getPinnedHeaderState(firstL));
        assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP,
                pinned.getPinnedHeaderState(firstL - 1));

        // The search button turns the bar into a search field; "lo" keeps the matching cities.
        activity.getActionBar().getCustomView().findViewById(R.id.actionbar_search_view).performClick();
        NubiaSearchView search = activity.getActionBar().getCustomView().findViewById(R.id.search_view);
        // The query is not submitted, so the list filters on the typed text alone.
        search.setQuery("lo", false);
        // Waits until the count is no longer the full list size.
        waitForCount(adapter, names.size(), false);
        List<String> found = names(adapter);
        assertTrue(found.contains("London") && found.contains("Los Angeles"));
        for (String name : found) {
            assertTrue(name, name.toLowerCase().startsWith("lo"));
        }
        Spanned shown = (Spanned) ((TextView) adapter.getView(0, null, list)
                .findViewById(R.id.city_name)).getText();
        // The first two characters, the matched prefix, carry the focus colour, and the span ends
        // exactly where the two-letter query ends.
        ForegroundColorSpan span = shown.getSpans(0, 2, ForegroundColorSpan.class)[0];
        assertEquals(activity.getColor(R.color.tab_focus_font), span.getForegroundColor());
        assertEquals(2, shown.getSpanEnd(span));
        // The number of matches is shown somewhere inside the search view.
        assertTrue(hasText(search, String.valueOf(found.size())));

        // Cities come before the cities of matching countries.
        search.setQuery("ca", false);
        waitForCount(adapter, found.size(), false);
        List<String> ca = names(adapter);
        // Caracas matches by its own name, while Toronto matches only through its country, so
        // matches on the city name come first.
        assertTrue(ca.indexOf("Caracas") < ca.indexOf("Toronto"));
        assertEquals("C", title(adapter, list, 0));
        // The letter strip is hidden while a search is active.
        assertEquals(View.GONE, strip.getVisibility());

        // Back leaves the search: the full list and the letter strip return.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitForCount(adapter, names.size(), true);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(activity.getActionBar().getCustomView().findViewById(R.id.actionbar_search_view) != null);
        assertTrue(!activity.isFinishing());

        // Tapping a city makes its zone the home zone, saves it in the city list, and the
        // time-zone screen shows zone and city on return.
        adapter.getView(names.indexOf("London"), null, list).performClick();
        assertTrue(activity.isFinishing());
        controller.pause();
        // The time-zone screen is paused and resumed, as on returning to it, before its summary is
        // checked.
        zones.pause().resume();
        assertEquals("Europe/London", CalendarSettingsActivity.getSharedPreferences(activity)
                .getString("preferences_home_tz", null));
        assertEquals("London", WorldclockDbHelper.loadCitiesToList(activity).get(0).mCityName);
        assertEquals("(GMT) London", screen.findPreference(TimeZoneSettingsActivity.KEY_HOME_TZ)
                .getSummary().toString());
    }

    /**
     * The preference is found by identity among the list's items and clicked by position with no
     * view; if none matches, nothing is clicked. The looper is drained before the search so the
     * list is filled, and after the click so its work has run.
     */
    private static void tap(TimeZoneSettingsActivity screen, Preference preference) {
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter rows = screen.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                screen.getListView().performItemClick(null, i, rows.getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((City) adapter.getItem(i)).mCityName);
        }
        return names;
    }

    private static int firstStartingWith(List<String> names, String prefix) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    private static String title(ListAdapter adapter, ListView list, int position) {
        View row = adapter.getView(position, null, list);
        return row.findViewById(R.id.linear_letter).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.city_letter)).getText().toString() : null;
    }

    /**
     * Polls at most 200 times, sleeping 10 ms and draining the main looper each round, so it waits
     * about two seconds at most. With equal true it waits for the count to reach count; with equal
     * false it waits for the count to leave it. The final assertion fails if that never happened.
     */
    private static void waitForCount(ListAdapter adapter, int count, boolean equal) throws Exception {
        for (int i = 0; i < 200 && (adapter.getCount() == count) != equal; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(equal, adapter.getCount() == count);
    }

    /**
     * Searches depth first, starting with the view itself, for a TextView whose whole text equals
     * the wanted text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
