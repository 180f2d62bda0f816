/*
 * Tests the agenda list screen against events written straight into the calendar provider. setUp
 * pins the clock to a fixed noon and keeps that day's local midnight in mToday, and addEvent and
 * addEvents place events relative to it. start builds the activity and drains the main looper, and
 * the helpers read rows back through the adapter the list wraps. Day header rows carry no event
 * but do carry a dayStart, and titles and dayHeader use that to find where each day begins.
 */
package cn.dradaria.calendar.agenda;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.calendar.EventInfoActivity;
import cn.dradaria.calendar.GeneralPreferences;
import cn.dradaria.calendar.StandIns;
import cn.dradaria.calendar.settings.TimeZoneSettingsActivity;
import cn.dradaria.calendar.util.Utils;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.commonui.widget.NubiaSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgendaListTest {
    private ContentResolver mResolver;
    /**
     * Local midnight of the pinned day, the base from which every event time and day offset is
     * computed.
     */
    private long mToday;

    @Before
    public void setUp() {
        StandIns.register();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as a phone in use
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        Time now = new Time();
        // The arguments are second, minute, hour, day of month, zero-based month and year.
        now.set(0, 0, 12, 10, 5, 2026); // 10 June 2026, noon: the host clock starts in 1970
        SystemClock.setCurrentTimeMillis(now.toMillis(true));
        // Minute and second are already 0, so clearing the hour turns noon into the start of the
        // same day in the default zone.
        now.hour = 0;
        mToday = now.toMillis(true);
    }

    /**
     * Holds -1 until the first addEvent inserts a calendar, and later events reuse its id; the
     * field belongs to the test instance.
     */
    private long mCalendarId = -1;

    private void addEvent(String title, long start, long end, boolean allDay) {
        if (mCalendarId == -1) {
            ContentValues cal = new ContentValues();
            cal.put(Calendars.ACCOUNT_NAME, "me@example.com");
            cal.put(Calendars.ACCOUNT_TYPE, "LOCAL");
            cal.put(Calendars.NAME, "Home");
            mCalendarId = ContentUris.parseId(mResolver.insert(Calendars.CONTENT_URI, cal));
        }
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, mCalendarId);
        v.put(Events.TITLE, title);
        // All-day events are kept in UTC, as the calendar provider requires, while timed events
        // use the device zone.
        v.put(Events.EVENT_TIMEZONE, allDay ? Time.TIMEZONE_UTC : Time.getCurrentTimezone());
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, end);
        v.put(Events.ALL_DAY, allDay ? 1 : 0);
        mResolver.insert(Events.CONTENT_URI, v);
    }

    /** Three events on each of three days: two days ago, today and in two days. */
    private void addEvents() {
        String[][] titles = { { "Gym", "Dentist", "Lunch" }, { "Gym", "Standup", "Lunch" },
                { "Gym", "Review", "Dentist" } };
        for (int day = 0; day < 3; day++) {
            for (int i = 0; i < 3; i++) {
                // (day * 2 - 2) gives day offsets -2, 0 and +2, and i gives start hours 9, 10 and
                // 11. For example, day 2 with i 1 starts two days ahead at 10:00 and ends 30
                // minutes later. Inserts run in this order, so today's 9:00 Gym is the fourth.
                long start = mToday + (day * 2 - 2) * 86400000L + (9 + i) * 3600000L;
                addEvent(titles[day][i], start, start + 1800000L, false);
            }
        }
    }

    private AgendaListActivity start() {
        AgendaListActivity activity = Robolectric.buildActivity(AgendaListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AgendaListActivity.class)).setup().get();
        // Loading the rows is posted work, so the looper is drained before the list is read.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ListView list(AgendaListActivity activity) {
        return (ListView) activity.findViewById(R.id.agenda_events_list);
    }

    private static AgendaWindowAdapter adapter(AgendaListActivity activity) {
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter wrapped
        // around the AgendaWindowAdapter; the cast needs that wrapping.
        return (AgendaWindowAdapter) ((android.widget.HeaderViewListAdapter) list(activity).getAdapter())
                .getWrappedAdapter();
    }

    /** The titles of the listed events, top to bottom. */
    private static String titles(AgendaListActivity activity) {
        StringBuilder sb = new StringBuilder();
        AgendaWindowAdapter adapter = adapter(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            AgendaWindowAdapter.Row row = (AgendaWindowAdapter.Row) adapter.getItem(i);
            // A row without an event is a day header and is written as |, so the string shows
            // where each day begins.
            sb.append(row.event == null ? "| " : row.title + " ");
        }
        return sb.toString().trim();
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText also matches substrings, so only a shown TextView whose whole text
        // equals the wanted one counts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the pinned day header above the list. */
    private static String pinned(AgendaListActivity activity) {
        ViewGroup sticky = (ViewGroup) activity.findViewById(R.id.agenda_sticky_header_list);
        // The pinned header's text is read from the last child of the sticky group.
        return ((TextView) sticky.getChildAt(sticky.getChildCount() - 1)).getText().toString();
    }

    private String dayHeader(AgendaListActivity activity, int offset) {
        AgendaWindowAdapter adapter = adapter(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            AgendaWindowAdapter.Row row = (AgendaWindowAdapter.Row) adapter.getItem(i);
            // A header is matched by a dayStart equal to local midnight plus offset whole days.
            // When that day has no header the result is null.
            if (row.event == null && row.dayStart == mToday + offset * 86400000L) {
                // The view is built fresh with nothing to recycle, so the text can be read even
                // when that row is scrolled off screen.
                return ((TextView) adapter.getView(i, null, list(activity))).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void listsEventsUnderPinnedDayHeadersAndGoesBackToToday() {
        addEvents();
        AgendaListActivity activity = start();
        // Only the three days that have events get a header. The empty days in between get none,
        // and events within a day follow start time.
        assertEquals("| Gym Dentist Lunch | Gym Standup Lunch | Gym Review Dentist", titles(activity));
        // The list opens on today, whose header is pinned on top.
        assertEquals(dayHeader(activity, 0), pinned(activity));
        assertTrue(dayHeader(activity, 0).contains("10"));

        // Scrolling to the very top pins the header of two days ago.
        list(activity).setSelection(0);
        idle();
        assertEquals(dayHeader(activity, -2), pinned(activity));

        TextView today = (TextView) activity.findViewById(R.id.today_menu);
        assertEquals("10", today.getText().toString());
        // The today button shows the day of month, and a click on it scrolls back so that today's
        // header is pinned again.
        today.performClick();
        idle();
        assertEquals(dayHeader(activity, 0), pinned(activity));

        // A tap opens the event.
        ListView list = list(activity);
        // Child 1 is the row under today's pinned header, today's 9:00 Gym. It was inserted
        // fourth, so the opened event has id 4.
        list.performItemClick(list.getChildAt(1), list.getFirstVisiblePosition() + 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, 4), opened.getData());
    }

    @Test
    public void allDayEventIsListedUnderItsOwnDateWestOfUtc() {
        GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(TimeZoneSettingsActivity.KEY_HOME_TZ_ENABLED, true).commit();
        // The home zone is switched on and set to New York, which lies behind UTC, so UTC midnight
        // falls on the previous local day.
        Utils.setTimeZone(RuntimeEnvironment.getApplication(), "America/New_York");
        Time day = new Time(Time.TIMEZONE_UTC);
        day.set(11, 5, 2026);
        long utcMidnight = day.toMillis(true);
        addEvent("Holiday", utcMidnight, utcMidnight + 86400000L, true);
        addEvent("Dinner", utcMidnight, utcMidnight + 3600000L, false); // 10 June, 20:00 in New York
        AgendaListActivity activity = start();
        // Dinner falls on the previous local day, while the all-day Holiday stays under its own
        // UTC date, so two day groups appear in that order.
        assertEquals("| Dinner | Holiday", titles(activity));
        // A zone change while the screen is open is taken without a crash.
        Utils.setTimeZone(RuntimeEnvironment.getApplication(), "Asia/Tokyo");
    }

    @Test
    public void withoutEventsShowsEmptyViewAndDisablesSearch() {
        AgendaListActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agenda_events_list_empty_view).getVisibility());
        // With no events at all, the search button is disabled.
        assertFalse(activity.findViewById(R.id.search_btn).isEnabled());
    }

    @Test
    public void searchListsMatchesWithTheirCountAndBackListsAll() {
        addEvents();
        AgendaListActivity activity = start();
        assertTrue(activity.findViewById(R.id.search_btn).isEnabled());
        activity.findViewById(R.id.search_btn).performClick();
        NubiaSearchView search = (NubiaSearchView) activity.getActionBar().getCustomView()
                .findViewById(R.id.search_view);
        // The query is submitted at once. The match ignores case, so "dentist" finds both Dentist
        // events, each under its own day header.
        search.setQuery("dentist", true);
        idle();
        assertEquals("| Dentist | Dentist", titles(activity));
        // The number of matches is shown inside the search view.
        assertTrue(shows(search, "2"));

        // Back first ends the search instead of closing the screen.
        activity.onBackPressed();
        idle();
        assertEquals(9, adapter(activity).getRealEventCount());
        assertFalse(activity.isFinishing());
        // The search is over: going to today keeps all events listed.
        activity.findViewById(R.id.today_menu).performClick();
        idle();
        assertEquals(9, adapter(activity).getRealEventCount());
    }

    /**
     * The list has a header view at position 0, so a list position is the adapter position plus 1.
     * Subtracting the first visible position turns that into a child index: adapter 1 with first
     * visible 0 gives child 2.
     */
    private static View row(AgendaListActivity activity, int adapterPosition) {
        ListView list = list(activity);
        return list.getChildAt(adapterPosition + 1 - list.getFirstVisiblePosition());
    }

    private int storedEvents() {
        // Counts every event row the provider holds, and closes the cursor before returning.
        Cursor c = mResolver.query(Events.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void multiSelectDeletesOnlyAfterConfirmation() {
        addEvents();
        AgendaListActivity activity = start();
        ListView list = list(activity);
        list.setSelection(0);
        idle();
        View decor = activity.getWindow().getDecorView();

        // A long press on adapter position 1, the first event after the first day header, enters
        // multi-select with that event selected.
        row(activity, 1).performLongClick();
        idle();
        assertTrue(shows(decor, "1 selected"));
        // List position 3 is adapter position 2, the second event of the first day.
        list.performItemClick(row(activity, 2), 3, 3);
        assertTrue(shows(decor, "2 selected"));

        // Cancelling the confirmation keeps the events and leaves multi-select.
        ArrayList<View> delete = new ArrayList<View>();
        // The first view whose text contains Delete is the one clicked.
        decor.findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Delete the selected events?"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(9, storedEvents());
        // The mode is a static flag on the activity class, so it is read from the class, not the
        // instance.
        assertFalse(AgendaListActivity.isMultiSelectionMode);

        // Select all, then confirm: every event is deleted and the list is emptied.
        row(activity, 1).performLongClick();
        idle();
        // Select all takes the 9 events and none of the header rows.
        activity.findViewById(R.id.agenda_select_all).performClick();
        assertTrue(shows(decor, "9 selected"));
        delete.clear();
        decor.findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button, both the provider and the adapter must be empty.
        assertEquals(0, storedEvents());
        assertEquals(0, adapter(activity).getRealEventCount());
        assertFalse(AgendaListActivity.isMultiSelectionMode);
    }
}

