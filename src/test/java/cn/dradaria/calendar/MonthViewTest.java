/*
 * Robolectric tests of the main month view and the date helpers behind it. setUp pins the clock at
 * OCT_1_2026 and stores two events, and the static helpers are shared with Demo3ViewTest. The view
 * test walks through today's title, tapping a day, opening an event, collapsing and expanding the
 * panel by dragging, paging months and recreation. Another test checks the panel's pixel
 * translation at a second density. The rest check holiday and weekend-workday data, including XML
 * parsed in tiny reads, and lunar conversion with leap months and the year's last day.
 */
package cn.dradaria.calendar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.format.Time;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.calendar.model.HolidayDate;
import cn.dradaria.calendar.model.WeekendWorkDate;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.ChineseCalendar;
import cn.dradaria.calendar.util.Lunar;
import cn.dradaria.calendar.util.Utils;
import cn.dradaria.secondtabtest.MonthScroll;
import cn.dradaria.secondtabtest.MonthViewAdapter;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xml.sax.helpers.DefaultHandler;


import java.io.FilterInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * xxhdpi is 3 px per dp, so the screen is 1080 by 1920 px and drag points such as 950 and 1200
 * stay on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = AlertTest.ShadowStackInstrumentation.class)
public class MonthViewTest {
    /** 2026-10-01 12:00 UTC, a national holiday. */
    static final long OCT_1_2026 = 1790856000000L;

    @Before
    public void setUp() {
        // storeEvents has already pinned the clock, so setToNow lands on OCT_1_2026.
        storeEvents();
        // Each test starts the month view afresh, on today.
        MonthScroll.mSelectedDay.setToNow();
    }

    /** Today is 2026-10-01; "Parade" is on that day, "Dinner" on the next. */
    static void storeEvents() {
        // The clock is pinned before anything reads it, so "today" is the same for the providers
        // and the views.
        SystemClock.setCurrentTimeMillis(OCT_1_2026);
        StandIns.register();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(Calendars.ACCOUNT_NAME, "me@example.com");
        v.put(Calendars.ACCOUNT_TYPE, "LOCAL");
        v.put(Calendars.CALENDAR_DISPLAY_NAME, "Home");
        // An ARGB int: opaque green.
        v.put(Calendars.CALENDAR_COLOR, 0xff00ff00);
        long calendarId = ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, v));
        addEvent(resolver, calendarId, "Parade", OCT_1_2026);
        // Dinner starts exactly one day later, 86400000 ms; its id is kept to check the opened
        // event's URI.
        sDinnerId = addEvent(resolver, calendarId, "Dinner", OCT_1_2026 + 86400000L);
    }

    /**
     * Static because storeEvents is static and shared; each call overwrites it.
     */
    static long sDinnerId;

    /**
     * Each event lasts one hour in the Asia/Shanghai zone; returns the new row's id.
     */
    private static long addEvent(ContentResolver resolver, long calendarId, String title, long start) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, calendarId);
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, start + 3600000L);
        v.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");
        return ContentUris.parseId(resolver.insert(Events.CONTENT_URI, v));
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first day cell of the grid showing day. */
    static View cell(View grid, String day) {
        // A TextView matches only if it has the day-number id and shows the day. Its parent, the
        // whole cell, is returned so the click lands on the cell.
        if (grid instanceof TextView) {
            return ((TextView) grid).getText().toString().equals(day) && grid.getId() == R.id.month_day_number
                    ? (View) grid.getParent() : null;
        }
        // Searches depth-first in child order and returns the first match; later matches are never
        // reached.
        if (grid instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
                View found = cell(((ViewGroup) grid).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends each cursor row's title followed by ';', skipping adapter items that are not
     * cursors; an empty list gives an empty string.
     */
    static String listed(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof android.database.Cursor) {
                titles.append(((android.database.Cursor) item).getString(MonthScroll.INDEX_TITLE)).append(';');
            }
        }
        return titles.toString();
    }

    /**
     * Synthesizes a vertical drag at x = 100: a down at fromY, five moves in equal steps, and an
     * up at toY 60 ms after the down. It then runs a second of the main looper so animations
     * settle. For example, 950 to 300 moves by -130 px per step.
     */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void monthViewShowsTodayListsTappedDaysAndOpensEvents() {
        ActivityController<MonthActivity> controller = Robolectric.buildActivity(MonthActivity.class).setup();
        Activity activity = controller.get();
        idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("2026年10月", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("八月廿一 国庆节", text(activity, R.id.date_title));
        assertEquals("法定节假日", text(activity, R.id.date_description));
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals("Parade;", listed(list));

        // Page 500 is October 2026; 499 and 501 are its neighbours in later steps.
        cell(MonthViewAdapter.mMonthViewFragmentMaps.get(500).getView(), "2").performClick();
        idle();
        assertEquals("Dinner;", listed(list));
        assertEquals("八月廿二", text(activity, R.id.date_title));

        // The event opens as a task stack: EventInfoActivity over its declared parent.
        list.performItemClick(null, 1, 0);
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, sDinnerId), event.getData());

        View parent = activity.findViewById(R.id.parent_layout_panel);
        // Dragging the panel up from 950 to 300 px switches to the week pager. Dragging down from
        // 280 to 1200 px expands it again, still on day 2.
        drag(parent, 950, 300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_top_view_pager).getVisibility());
        assertEquals("八月廿二", text(activity, R.id.date_title));
        drag(parent, 280, 1200);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expan_top_view_pager).getVisibility());
        assertEquals(2, MonthScroll.mSelectedDay.monthDay);

        ((ViewPager) activity.findViewById(R.id.expan_top_view_pager)).setCurrentItem(501);
        idle();
        assertEquals("2026年11月", ((TextView) root.getChildAt(0)).getText().toString());
        // Only the pages the pager holds stay in the map.
        assertEquals(new HashSet<>(Arrays.asList(500, 501, 502)),
                MonthViewAdapter.mMonthViewFragmentMaps.keySet());

        // Turned, the screen shows the month view again, on the selected day.
        activity = controller.recreate().get();
        idle();
        // The title now belongs to the day selected after paging, so the selection survives
        // recreation.
        assertEquals("九月廿四", text(activity, R.id.date_title));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void monthPagerDragMovesThePanelAtTheScreensDensity() {
        Activity activity = Robolectric.buildActivity(MonthActivity.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.expan_top_view_pager);
        View panel = activity.findViewById(R.id.view_bottom_panel);
        // September 2026 has five week rows and August six, so dragging towards August moves the
        // panel down.
        pager.setCurrentItem(499);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float resting = panel.getTranslationY();
        long t = SystemClock.uptimeMillis();
        // A horizontal drag of 40 px per step to the right, toward August, with no up event yet,
        // so the check sees the mid-drag translation.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    100 + 40 * i, 100, 0));
        }
        assertEquals(true, panel.getTranslationY() > resting);
        // ACTION_CANCEL ends the horizontal gesture before the vertical drag that follows.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_CANCEL, 300, 100, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In the week layout the panel rests at its 87dp base.
        drag(activity.findViewById(R.id.parent_layout_panel), 1200, 100);
        assertEquals(87 * 2f, panel.getTranslationY(), 0.01f);
    }

    @Test
    public void holidayDataGivesHolidaysWeekendWorkDaysAndIsSavedForTheYear() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Time months are 0-based, so these are 13 to 15 February 2026, one day for each possible
        // result. A year with no data, 2028, gives -1, the same as an unlisted day.
        assertEquals(0, Utils.isWorkDayORHoliday(context, day(2026, 1, 15), "UTC"));
        assertEquals(1, Utils.isWorkDayORHoliday(context, day(2026, 1, 14), "UTC"));
        assertEquals(-1, Utils.isWorkDayORHoliday(context, day(2026, 1, 13), "UTC"));
        assertEquals(-1, Utils.isWorkDayORHoliday(context, day(2028, 0, 1), "UTC"));
        // Holiday entries are yyyy-MM-dd strings.
        assertEquals(true, HolidayDate.read(context, 2026).getHolidayList().contains("2026-10-07"));
        assertEquals(6, WeekendWorkDate.read(context, 2026).getWeekendWorkList().size());

        // Read a few bytes at a time, the files reach the handlers with dates in pieces.
        HolidaySaxParserHandler holidays = new HolidaySaxParserHandler();
        parseInSmallReads(context, "holiday/2026.xml", holidays);
        assertEquals(HolidayDate.read(context, 2026).getHolidayList(), holidays.getHolidayDate().getHolidayList());
        WeekendWorkSaxParserHandler workDays = new WeekendWorkSaxParserHandler();
        parseInSmallReads(context, "weekendwork/2026.xml", workDays);
        assertEquals(WeekendWorkDate.read(context, 2026).getWeekendWorkList(),
                workDays.getWeekendWorkDate().getWeekendWorkList());
    }

    /**
     * Wraps the asset stream so each read returns at most 5 bytes. Character data then reaches the
     * handler split across calls, and the handlers must join it to match HolidayDate.read.
     */
    private static void parseInSmallReads(Context context, String asset, DefaultHandler handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(new FilterInputStream(context.getAssets().open(asset)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 5));
            }
        }, handler);
    }

    @Test
    public void lunarDatesTakeLeapMonthsAndTheYearsLastDay() {
        // The boolean selects the leap month: lunar month 6, day 1, of 2025 maps to 2025-06-25 for
        // the regular month and a month later, 2025-07-25, for the leap month.
        assertEquals("2025-06-25", Lunar.getSolarFromLunar(2025, 6, 1, false));
        assertEquals("2025-07-25", Lunar.getSolarFromLunar(2025, 6, 1, true));
        ChineseCalendar calendar = new ChineseCalendar(RuntimeEnvironment.getApplication());
        calendar.setGregorian(day(2026, 1, 16));
        // computeChineseFields must follow setGregorian before getAll reads the result; the same
        // object is reused for both dates.
        calendar.computeChineseFields();
        assertEquals("腊月廿九 除夕", calendar.getAll());
        // Month 6 is July, so this is 2025-07-25, the date the leap-month conversion above
        // produced.
        calendar.setGregorian(day(2025, 6, 25));
        calendar.computeChineseFields();
        assertEquals("闰六月初一", calendar.getAll());
    }

    /**
     * Builds a UTC Time at noon on the given date, with a 0-based month. Noon keeps the calendar
     * date the same in any zone within twelve hours of UTC, and normalize fills in the weekday and
     * day of year.
     */
    private static Time day(int year, int month, int monthDay) {
        Time time = new Time("UTC");
        time.set(0, 0, 12, monthDay, month, year);
        time.normalize(true);
        return time;
    }
}
