/*
 * Tests the contacts-birthday flow end to end under Robolectric. setUp puts two contacts with
 * birthday rows into the contacts provider. broadcast then sends the action a command names, with
 * the contacts' raw contact ids in the "info" list, and runs the ContactsBirthdayGenerateService
 * that the receiver started. birthdayEvents reads back the events and reminders of the calendar
 * named "Contact Birthday". StandIns.register runs in every test before anything touches the
 * content resolver, and each test starts from the same two contacts, so a later broadcast acts on
 * the events an earlier insert made in that test.
 */
package cn.dradaria.event;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cn.dradaria.calendar.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BirthdayServiceTest {
    /**
     * The %s takes the command, so "insert" gives com.android.contacts.brithday_insert_action; the
     * spelling is used exactly as written in every action sent.
     */
    private static final String ACTION = "com.android.contacts.brithday_%s_action";

    private Context mContext;
    private ContentResolver mResolver;
    private String mAnn;
    private String mBob;

    @Before
    public void setUp() {
        StandIns.register();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        mAnn = addContact("Ann", "1990-05-07");
        // Ann's birthday carries a year; Bob's uses the yearless "--MM-dd" form, for which the
        // insert test expects an event starting on 23 November of the current year.
        mBob = addContact("Bob", "--11-23");
    }

    /**
     * Inserts the raw contact first because its new id, parsed from the returned URI, is what
     * links the birthday Data row to it; the id is returned as a string, the form the "info" extra
     * carries and the event location is compared against.
     */
    private String addContact(String name, String birthday) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        long id = ContentUris.parseId(mResolver.insert(RawContacts.CONTENT_URI, raw));
        ContentValues data = new ContentValues();
        data.put(Data.RAW_CONTACT_ID, id);
        data.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        data.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        data.put(Event.START_DATE, birthday);
        mResolver.insert(Data.CONTENT_URI, data);
        return String.valueOf(id);
    }

    /** Broadcasts as the contacts app does and runs the service the receiver starts. */
    private void broadcast(String command, String... ids) {
        mContext.sendBroadcast(new Intent(String.format(ACTION, command))
                .putStringArrayListExtra("info", new ArrayList<String>(Arrays.asList(ids))));
        // Idling the main looper delivers the broadcast, so the receiver has run and recorded its
        // service start before the next line looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services but does not run them, so the recorded intent is
        // used to build, create and start the service by hand, with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ContactsBirthdayGenerateService.class, started).create()
                .startCommand(0, 1);
        // Idling every known looper, not only the main one, lets work the service posted elsewhere
        // finish before the test queries the providers.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /** The birthday calendar's events as "title start rule all-day location reminder-minutes". */
    private List<String> birthdayEvents() {
        // All-day events keep DTSTART at midnight UTC, so formatting in UTC gives the calendar
        // date whatever the default time zone is; for Ann it gives 1990-05-07.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> events = new ArrayList<String>();
        // The subquery keeps only events of calendars named "Contact Birthday", and ordering by
        // title puts Ann's event before Bob's, so the expected list can have a fixed order.
        Cursor c = mResolver.query(Events.CONTENT_URI, new String[]{Events._ID, Events.TITLE,
                Events.DTSTART, Events.RRULE, Events.ALL_DAY, Events.EVENT_LOCATION},
                Events.CALENDAR_ID + " IN (SELECT _id FROM Calendars WHERE name = ?)",
                new String[]{"Contact Birthday"}, Events.TITLE);
        while (c.moveToNext()) {
            // Reminders are looked up per event through its id in column 0, and every minutes
            // value is listed, so an event with two reminders would show two numbers in the
            // brackets.
            Cursor r = mResolver.query(Reminders.CONTENT_URI, new String[]{Reminders.MINUTES},
                    Reminders.EVENT_ID + "=?", new String[]{c.getString(0)}, null);
            List<String> minutes = new ArrayList<String>();
            while (r.moveToNext()) {
                minutes.add(r.getString(0));
            }
            r.close();
            // A row reads, for example, "Ann's birthday 1990-05-07 FREQ=YEARLY;WKST=SU 1 <Ann's
            // id> [-540]", with ALL_DAY as 1 and the location holding the raw contact id.
            events.add(c.getString(1) + " " + day.format(c.getLong(2)) + " " + c.getString(3)
                    + " " + c.getInt(4) + " " + c.getString(5) + " " + minutes);
        }
        c.close();
        return events;
    }

    @Test
    public void insertCreatesTheCalendarAndYearlyAllDayEvents() {
        broadcast("insert", mAnn, mBob);
        Cursor c = mResolver.query(Calendars.CONTENT_URI, null,
                Calendars.ACCOUNT_NAME + "=? AND " + Calendars.NAME + "=?",
                new String[]{"nobody@gmail.com", "Contact Birthday"}, null);
        // Exactly one matching calendar must exist for the expected account, even though one
        // broadcast listed two contacts.
        assertEquals(1, c.getCount());
        c.close();
        // The year comes from the default-zone clock, the same year the yearless birthday is
        // expected to start in.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(Arrays.asList(
                "Ann's birthday 1990-05-07 FREQ=YEARLY;WKST=SU 1 " + mAnn + " [-540]",
                "Bob's birthday " + year + "-11-23 FREQ=YEARLY;WKST=SU 1 " + mBob + " [-540]"),
                birthdayEvents());
    }

    @Test
    public void updateReplacesEveryBirthdayEventWithTheListedContacts() {
        // After the insert both contacts have events; the update lists only Bob, and the checks
        // below show that Ann's event is removed rather than left in place.
        broadcast("insert", mAnn, mBob);
        broadcast("update", mBob);
        List<String> events = birthdayEvents();
        assertEquals(1, events.size());
        // 14 is the length of "Bob's birthday", so only the title is compared, not the date, which
        // depends on the current year.
        assertEquals("Bob's birthday", events.get(0).substring(0, 14));
    }

    @Test
    public void deleteRemovesTheContactsEventsAndIgnoresUnknownIds() {
        broadcast("insert", mAnn, mBob);
        // "99" is not among the ids given to the insert; it must neither make the delete fail nor
        // stop Ann's event from being removed.
        broadcast("delete", "99", mAnn);
        List<String> events = birthdayEvents();
        assertEquals(1, events.size());
        assertEquals("Bob's birthday", events.get(0).substring(0, 14));
    }

    @Test
    public void anotherActionStartsNothing() {
        // Calling onReceive directly skips any intent filter, so this checks that the receiver
        // itself starts no service for the command "other".
        new CalendarBrithdayRecevier().onReceive(mContext,
                new Intent(String.format(ACTION, "other")).putStringArrayListExtra("info",
                        new ArrayList<String>(Arrays.asList(mAnn))));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
