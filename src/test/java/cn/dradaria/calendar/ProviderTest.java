/*
 * Robolectric tests that save calendars and events into the calendar provider registered by
 * StandIns.register, then check four things: the event detail screen, the export done by
 * VCalendar20Composer, the colours EventColorMgr picks per calendar, and the rows of
 * ShareListItemAdapter. setUp registers the providers before any resolver call and keeps the
 * application context and its resolver. The static helpers addCalendar and saveEvent build the
 * rows each test works on; saveEvent goes through EditEventHelper, so the stored rows are the ones
 * the app itself would write.
 */
package cn.dradaria.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.widget.TextView;

import cn.dradaria.calendar.alerts.AlertUtils;
import cn.dradaria.calendar.event.EditEventHelper;
import cn.dradaria.calendar.event.EventColorMgr;
import cn.dradaria.calendar.model.CalendarEventModel;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.vcalendar.vcreator.ShareListItemAdapter;
import cn.dradaria.vcalendar.vcreator.VCalendar20Composer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * One hour in milliseconds; DAY is 24 of these, 86,400,000 ms, so T0 + DAY falls at the same
     * clock time on the next day.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;
    /** 2023-11-14 22:13:20 UTC, a Tuesday. */
    private static final long T0 = 1700000000000L;

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Must run before the resolver is used, or the calendar authority has no provider behind
        // it.
        StandIns.register();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    /**
     * Inserts one calendar row under a fixed account name and returns the id parsed from the last
     * segment of the inserted URI. The name fills both NAME and the display name, and the account
     * type is kept as given, because EventColorMgr chooses colours from these two values.
     */
    static long addCalendar(ContentResolver resolver, String name, String accountType) {
        ContentValues v = new ContentValues();
        v.put(Calendars.ACCOUNT_NAME, "me@example.com");
        v.put(Calendars.ACCOUNT_TYPE, accountType);
        v.put(Calendars.NAME, name);
        v.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        return ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, v));
    }

    /** Saves an event through EditEventHelper, as the app does; returns its id. */
    static long saveEvent(Context context, long calendarId, String title, String location,
            long start, long end, String rrule, int reminderMinutes) {
        // The model is saved in UTC, so exported times are exactly T0 written in UTC with no
        // offset to account for.
        CalendarEventModel model = new CalendarEventModel(context);
        model.mCalendarId = calendarId;
        model.mTitle = title;
        model.mLocation = location;
        model.mTimezone = "UTC";
        model.mStart = start;
        model.mEnd = end;
        model.mRrule = rrule;
        // A negative reminderMinutes means no reminder. Zero or more sets mHasAlarm and adds one
        // reminder entry with that many minutes and method 1.
        if (reminderMinutes >= 0) {
            model.mHasAlarm = true;
            model.mReminders.add(CalendarEventModel.ReminderEntry.valueOf(reminderMinutes, 1));
        }
        new EditEventHelper(context, null).saveEvent(model, null, 3);
        // The new id is found again by title, so titles must be unique within a test; with
        // duplicates the id is whichever row the cursor returns first.
        Cursor c = context.getContentResolver().query(android.provider.CalendarContract.Events.CONTENT_URI,
                new String[] { "_id" }, "title=?", new String[] { title }, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Test
    public void viewIntentShowsTheSavedEvent() {
        // -1 saves the event without a reminder; only the screen's text is checked here.
        long id = saveEvent(mContext, addCalendar(mResolver, "Home", "LOCAL"), "Dentist",
                "Main Street 5", T0, T0 + HOUR, null, -1);

        // setup() takes the activity through create, start and resume with the intent AlertUtils
        // builds for this id and time range. The idle then runs the work posted to the main
        // looper, so the views are filled before they are read.
        EventInfoActivity activity = Robolectric.buildActivity(EventInfoActivity.class,
                AlertUtils.buildEventViewIntent(mContext, id, T0, T0 + HOUR)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Dentist", text(activity.findViewById(R.id.event_info_title)));
        assertEquals("Main Street 5", text(activity.findViewById(R.id.event_info_where)));
        // Only the year is checked, because the rest of the "when" text depends on how the screen
        // formats the date.
        assertTrue(text(activity.findViewById(R.id.event_info_when)).contains("2023"));
    }

    @Test
    public void exportWritesOneVCalendarPerEvent() {
        // Two events in one calendar: the first has a 15-minute reminder and one accepted
        // attendee, and the second has neither, so the two exported entries differ in exactly
        // those parts.
        long calendarId = addCalendar(mResolver, "Home", "LOCAL");
        long first = saveEvent(mContext, calendarId, "Dentist", "Main Street 5", T0, T0 + HOUR,
                null, 15);
        saveEvent(mContext, calendarId, "Lunch", "Canteen", T0 + DAY, T0 + DAY + HOUR, null, -1);
        ContentValues a = new ContentValues();
        a.put(Attendees.EVENT_ID, first);
        a.put(Attendees.ATTENDEE_NAME, "Ann");
        a.put(Attendees.ATTENDEE_EMAIL, "ann@example.com");
        a.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED);
        // The attendee goes straight into the Attendees table and is linked to the first event by
        // its id.
        mResolver.insert(Attendees.CONTENT_URI, a);

        VCalendar20Composer composer = new VCalendar20Composer(mContext);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The handler writes every composed entry into out. init must succeed before
        // createOneEntry is called, and the loop runs until the composer reports it has passed the
        // last event.
        composer.addHandler(composer.new HandlerForOutputStream(out));
        assertTrue(composer.init());
        while (!composer.isAfterLast()) {
            assertTrue(composer.createOneEntry());
        }
        composer.terminate();

        // Splitting on the end marker gives one piece per entry plus the text after the last
        // marker, so 3 pieces means exactly two entries.
        String[] entries = out.toString().split("END:VCALENDAR");
        assertEquals(3, entries.length);
        String one = entries[0];
        assertTrue(one.startsWith("BEGIN:VCALENDAR\r\nVERSION:2.0"));
        assertTrue(one.contains("SUMMARY:Dentist\r\n"));
        assertTrue(one.contains("LOCATION:Main Street 5\r\n"));
        // DTSTART is T0 in UTC basic form with a Z suffix; DTEND is one hour later, 22:13:20
        // becoming 23:13:20.
        assertTrue(one.contains("DTSTART:20231114T221320Z\r\n"));
        assertTrue(one.contains("DTEND:20231114T231320Z\r\n"));
        // The 15-minute reminder is exported as a display alarm whose trigger is PT15M before the
        // start.
        assertTrue(one.contains("BEGIN:VALARM\r\nACTION:DISPLAY\r\nTRIGGER:-PT15M\r\n"));
        assertTrue(one.contains("ATTENDEE;CN=\"Ann\";ROLE=REQ-PARTICIPANT;PARTSTAT=ACCEPTED:mailto:ann@example.com\r\n"));
        String two = entries[1];
        assertTrue(two.contains("SUMMARY:Lunch\r\n"));
        assertTrue(two.contains("DTSTART:20231115T221320Z\r\n"));
        // The second event was saved with -1 and has no attendee row, so neither block may appear
        // in its entry.
        assertFalse(two.contains("VALARM"));
        assertFalse(two.contains("ATTENDEE"));
    }

    @Test
    public void exportOfEmptyProviderFails() {
        VCalendar20Composer composer = new VCalendar20Composer(mContext);
        // With no events saved in this test, init returns false and reports
        // FAILURE_REASON_NO_ENTRY instead of writing anything.
        assertFalse(composer.init());
        assertEquals(VCalendar20Composer.FAILURE_REASON_NO_ENTRY, composer.getErrorReason());
    }

    @Test
    public void exportEncodesNonAsciiTextQuotedPrintable() {
        // A title that is not ASCII, no location and a yearly rule, so that one entry exercises
        // both the encoding and the recurrence output.
        saveEvent(mContext, addCalendar(mResolver, "Home", "LOCAL"), "生日", null, T0, T0 + HOUR,
                "FREQ=YEARLY;WKST=SU", -1);
        VCalendar20Composer composer = new VCalendar20Composer(mContext);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        composer.addHandler(composer.new HandlerForOutputStream(out));
        assertTrue(composer.init());
        assertTrue(composer.createOneEntry());
        composer.terminate();
        String entry = out.toString();
        // The title's UTF-8 bytes are written one by one as =XX in quoted-printable form, with
        // CHARSET and ENCODING parameters on the property.
        assertTrue(entry.contains("SUMMARY;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=94=9F=E6=97=A5\r\n"));
        // The one-hour length is written as DURATION in seconds (3,600,000 ms / 1000 = 3600),
        // followed directly by the rule as it was stored.
        assertTrue(entry.contains("DURATION:P3600S\r\nRRULE:FREQ=YEARLY;WKST=SU\r\n"));
    }

    @Test
    public void calendarColoursFollowNameAndAccountType() {
        // The birthday calendar has the same account type as "Work", so its different colours show
        // that the name is checked before the account type.
        long birthday = addCalendar(mResolver, "Contact Birthday", "com.google");
        long local = addCalendar(mResolver, "Home", "LOCAL");
        long google = addCalendar(mResolver, "Work", "com.google");
        EventColorMgr mgr = EventColorMgr.getInstance(mContext);
        // Runs the manager's work posted to the main looper, so the colours are loaded before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(EventColorMgr.COLOR_FILL_BIRTHDAY, mgr.getColorByCalendarId(birthday).mFill);
        assertEquals(EventColorMgr.COLOR_STOKE_BIRTHDAY, mgr.getColorByCalendarId(birthday).mStroke);
        assertEquals(EventColorMgr.COLOR_FILL_LOCAL, mgr.getColorByCalendarId(local).mFill);
        assertEquals(EventColorMgr.COLOR_STOKE_LOCAL, mgr.getColorByCalendarId(local).mStroke);
        assertEquals(EventColorMgr.COLOR_FILL_GOOGLE, mgr.getColorByCalendarId(google).mFill);
    }

    @Test
    public void shareListShowsFourLabelledRowsWithIcons() {
        // The adapter's rows are fixed: with no convertView and no parent, each getView returns a
        // TextView carrying its label and a left compound drawable (index 0 of
        // getCompoundDrawables).
        ShareListItemAdapter adapter = new ShareListItemAdapter(mContext);
        assertEquals(4, adapter.getCount());
        String[] labels = { "Beam", "Email", "Bluetooth", "Messaging" };
        for (int i = 0; i < 4; i++) {
            TextView row = (TextView) adapter.getView(i, null, null);
            assertEquals(labels[i], row.getText().toString());
            Drawable icon = row.getCompoundDrawables()[0];
            assertNotNull(icon);
        }
    }

    /**
     * Casts to TextView, so passing any other view throws ClassCastException.
     */
    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
