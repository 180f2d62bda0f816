/*
 * Turns contact birthdays into all-day, repeating events in a dedicated birthday calendar, driven
 * by a command intent. onHandleIntent finds that calendar's id, creating its account if needed.
 * processBirthday then dispatches on the "command" extra over the "info" id list. "insert" reads
 * each raw contact's birthday row from the contacts provider and saves an event. "delete" removes
 * the events tagged with each id. "update" clears the whole calendar and then re-adds every listed
 * id. Each event stores its raw contact id in the event location field, which is what the delete
 * path matches on.
 */
package cn.dradaria.event;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import cn.dradaria.calendar.db.DefaultCalendarAccountManager;
import cn.dradaria.calendar.event.EditEventHelper;
import cn.dradaria.calendar.model.CalendarEventModel;
import cn.dradaria.calendar.util.Lunar;
import cn.dradaria.calendar.util.Utils;
import cn.dradaria.calendarcommon.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Requests run one at a time on the IntentService worker thread. The fields below are rewritten at
 * the start of every onHandleIntent and read by the helpers during that same call.
 */
public class ContactsBirthdayGenerateService extends IntentService {

    private ContentResolver mResolver;
    /**
     * Id of the birthday calendar, or -1 if the lookup threw; every event query and insert is
     * scoped to it.
     */
    private long mCalendarId;
    /**
     * Localised suffix appended to the contact's name to form the event title.
     */
    private String titleAppend;

    private final static String TAG = "zlx";

    private final static boolean DEBUG = false;

    private static final String[] RAWCONTACTCOLUMNS = {
            RawContacts._ID,
            RawContacts.DISPLAY_NAME_PRIMARY
    };

    private static final int _ID = 0;
    /**
     * Index 1 is the display-name column both in RAWCONTACTCOLUMNS and in the projection
     * getNameForRawContacts queries.
     */
    private static final int DISPLAY_NAME_PRIMARY = 1;
    private static final int RAW_CONTACT_ID = 2;

    private static final String[] DATACOLUMNS = {
            Data.DATA1,
            Data.DATA9,
            Data.DATA10
    };

    /**
     * The first three indexes follow DATACOLUMNS order (date, lunar flag, leap-month flag), so
     * reordering either one means changing the other.
     */
    private static final int DATA1 = 0;
    private static final int DATA9 = 1;
    private static final int DATA10 = 2;
    private static final int DATA2 = 3;

    public ContactsBirthdayGenerateService() {
        super("ContactsBirthdayGenerateService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // mResolver must be assigned before getContactCalendarId runs, because its retry after
        // creating the account queries through mResolver rather than through its argument.
        titleAppend = getResources().getString(R.string.birthday_append);
        mResolver = getContentResolver();
        mCalendarId = getContactCalendarId(mResolver);
        // For insert and update the list holds raw contact ids. Insert stores that id as the event
        // location, so delete must be given the same ids to find the events.
        String command = intent.getStringExtra("command");
        ArrayList<String> infoList = intent.getStringArrayListExtra("info");
        processBirthday(command, infoList);
    }

    private void processBirthday(String command, ArrayList<String> list  ) {
        // For each id, every event in the birthday calendar whose location equals it is removed;
        // ids with no events are only logged.
        if ("delete".equals(command)){
            for (String contactId : list) {
                long[] eventIds = getEventIdByContactId(contactId);
                if (eventIds == null) {
                    Log.e(TAG, "Contact[" + contactId +"] has not been generated birthday event!");
                } else {
                    for (int i = 0; i < eventIds.length; i++) {
                        deleteExistsBirthdayById(eventIds[i]);
                    }
                }
            }
        } else if ("insert".equals(command)) {
            for (String rawContactId : list) {
                addBirthdayEvent(rawContactId);
            }
        } else if ("update".equals(command)) {   // just for eventLocation is rawcontactid
            // Null only when the query failed or returned no cursor; an empty calendar gives an
            // empty array and the loop runs zero times.
            long[] contactBirthdayEventIds = getContactBirthdayEventIds();
            if (contactBirthdayEventIds != null) {
                int size = contactBirthdayEventIds.length;
                for (int i = 0; i < size; i++) {
                    Log.e("jhf", "----------------->deleteExistsBirthdayById: " + contactBirthdayEventIds[i]);
                    deleteExistsBirthdayById(contactBirthdayEventIds[i]);
                }
            }
            if (list.size() > 0) {
                for (String rawContactId : list) {
                    Log.e("jhf", "----------------->rawContactId: " + rawContactId);
                    addBirthdayEvent(rawContactId);
                }
            }
        }
    }

    private void addBirthdayEvent(String rawContactId) {
        Cursor cData = null;
        try {

            // Selects this raw contact's birthday event row; the type and mimetype are written
            // into the selection, while the id is bound as an argument.
            cData = mResolver.query(ContactsContract.Data.CONTENT_URI,
                    DATACOLUMNS,
                    Data.DATA2 + " = '" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY +"' AND "
                            + ContactsContract.CommonDataKinds.Event.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' AND "
                            + Data.RAW_CONTACT_ID + " = ?",
                    new String[]{rawContactId}, null);

            // Only the first matching row is read, so a raw contact with several birthday rows
            // still gets one event.
            if (cData != null && cData.moveToFirst()) {
                String name = getNameForRawContacts(Long.valueOf(rawContactId));
                String d1 = cData.getString(DATA1);
                String d9 = cData.getString(DATA9);
                String d10 = cData.getString(DATA10);
                // A flag counts as set only when the column holds "1" (any case); null or any
                // other value means a solar date and no leap month.
                boolean isLunar = d9 != null && d9.equalsIgnoreCase("1");
                boolean isLeapMonth = d10 != null && d10.equalsIgnoreCase("1");

                String birthdayTitle = name + titleAppend;
                // Lunar birthdays are skipped here, so from this method createBirthdayEvent is
                // always called with isLunar false.
                if (!isLunar) {
                    createBirthdayEvent(Long.valueOf(rawContactId), birthdayTitle, d1, mCalendarId,
                            isLunar, isLeapMonth);
                }
            } else {
                Log.w(TAG, "Contact[" + rawContactId +"] has no birthday date!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cData != null) {
                cData.close();
            }
        }
    }

    /**
     * Returns the primary display name of one raw contact, or null if the row is missing or the
     * query throws. The long id is written straight into the selection.
     */
    private String getNameForRawContacts(long rawContactId) {
        Cursor nameCursor = null;
        String name = null;
        try {
            nameCursor = mResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts.CONTACT_ID, RawContacts.DISPLAY_NAME_PRIMARY},
                    RawContacts._ID + "=" + rawContactId, null, null);
            if (nameCursor != null && nameCursor.moveToFirst()) {
                name = nameCursor.getString(DISPLAY_NAME_PRIMARY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (nameCursor != null) {
                nameCursor.close();
            }
        }
        return name;
    }

    /**
     * Returns the ids of birthday-calendar events whose location equals contactId. Returns null
     * when there are none or the query fails, and callers treat null as no events.
     */
    private long[] getEventIdByContactId(String contactId) {

        Cursor cursor = null;
        long[] eventIds = null;
        try {
            cursor = mResolver.query(Events.CONTENT_URI, new String[]{Events._ID},
                            Events.CALENDAR_ID + "=? AND " + Events.EVENT_LOCATION + "=?",
                            new String[]{String.valueOf(mCalendarId), contactId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // moveToFirst only proves a row exists; stepping back one places the cursor before
                // the first row, so the moveToNext loop reads every row including the first.
                cursor.move(-1);
                // One slot for each of the contact's events.
                eventIds = new long[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    eventIds[i] = cursor.getLong(0);
                    i++;
                }
                return eventIds;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventIds;
    }

    /**
     * Returns the ids of every event in the birthday calendar. Unlike getEventIdByContactId, zero
     * rows give an empty array rather than null.
     */
    private long[] getContactBirthdayEventIds() {
        Cursor cursor = null;
        long[] eventIds = null;
        try {
            cursor = mResolver.query(Events.CONTENT_URI, new String[]{Events._ID},
                            Events.CALENDAR_ID + "=?",
                            new String[]{String.valueOf(mCalendarId)}, null);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                eventIds = new long[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    eventIds[i++] = cursor.getLong(0);
                }
                return eventIds;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventIds;
    }

    private void deleteExistsBirthdayById(long eventId) {
        Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        // Deleted here: a delete posted to this worker thread's looper would be dropped when the
        // looper quits after onHandleIntent.
        mResolver.delete(deleteUri, null, null);
    }

    /**
     * Looks up the calendar by a fixed account name and calendar name. If it is absent, asks
     * DefaultCalendarAccountManager to create the account and returns the result of a second
     * lookup. An exception leaves the result at -1.
     */
    private long getContactCalendarId(ContentResolver contentResolver) {
        long calendarId = -1;
        Cursor cursor = null;

        try {
            cursor = contentResolver
                    .query(CalendarContract.Calendars.CONTENT_URI, new String[]{Calendars._ID},
                            Calendars.ACCOUNT_NAME + "=? AND " + Calendars.NAME + "=?",
                            new String[]{"nobody@gmail.com", "Contact Birthday"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            } else {
                DefaultCalendarAccountManager.INSTANCE.createCalendarAccount(this);
                calendarId = getContactCalendarId(mResolver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendarId;
    }

    /**
     * Returns local midnight of the parsed date in the app's time zone. A missing year (getYear
     * gives 0) becomes the current year: "--05-07" gives 7 May of this year, while "1990-05-07"
     * gives 7 May 1990. Time months are zero-based, hence the minus one.
     */
    private long convertDateToTimeMillis(String dateStr) {
        Calendar c = Calendar.getInstance();
        int year = getYear(dateStr);
        if (year == 0) {
            year = Calendar.getInstance().get(Calendar.YEAR);
        }
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, getMonth(dateStr) - 1);
        c.set(Calendar.DAY_OF_MONTH, getDay(dateStr));
        // toMillis(true) ignores the isDst field and works daylight time out from the date fields.
        Time time = new Time(Utils.getTimeZone(this, null));
        time.year = year;
        time.month = getMonth(dateStr) - 1;
        time.monthDay = getDay(dateStr);
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        return time.toMillis(true);
    }

    /**
     * Builds an all-day, alarm-enabled event model owned by the birthday calendar account and
     * saves it through EditEventHelper. Solar dates repeat yearly from their stored or current
     * year; the lunar branch starts on the solar equivalent of the lunar date.
     */
    private void createBirthdayEvent(long contactId, String title, String date, long calendarId, boolean isLunar, boolean isLeapMonth) {
        EditEventHelper helper = new EditEventHelper(this, null);
        CalendarEventModel model = new CalendarEventModel(this);
        model.mAllDay = true;
        model.mTitle = title;
        model.mHasAlarm = true;
        model.mTimezone = Utils.getTimeZone(this, null);
        model.mCalendarId = calendarId;
        model.mOwnerAccount = "nobody@gmail.com";
        model.mOrganizer = "nobody@gmail.com";
        model.mSelfAttendeeStatus = Attendees.ATTENDEE_STATUS_ACCEPTED;
        model.mCalendarMaxReminders = 1;
        if (isLunar) {
            int day = getDay(date);
            int month = getMonth(date);
            int year = (getYear(date) == 0)? Calendar.getInstance().get(Calendar.YEAR): getYear(date);
            // A leap-month birthday first saves a separate event at the leap month's solar date,
            // with start equal to end. The same model is then reused for the repeating event,
            // starting one year later.
            if(isLeapMonth) {
                String solarFromLunar = Lunar.getSolarFromLunar(year, month, day, isLeapMonth);
                long leapMonthBirthday = convertDateToTimeMillis(solarFromLunar);
                generateLeapMonthBirthday(model, helper, leapMonthBirthday, contactId);
                model.mEnd = -1;
                year++; //generate next one
            }
            Log.e("jhf", "------------------->isLunar day: " + day);
            Log.e("jhf", "------------------->isLunar month: " + month);
            Log.e("jhf", "------------------->isLunar year: " + year);
            // The rule packs month then a two-digit day, e.g. month 8 day 5 gives
            // BYLUNARYEARDAY=805 and month 12 day 15 gives 1215.
            model.mRrule = "FREQ=MONTHLY;WKST=SU;BYLUNARYEARDAY=" + month + (day < 10 ? "0" + day : day);
            date = Lunar.getSolarFromLunar(year, month, day, false);
        } else {
            model.mRrule = "FREQ=YEARLY;WKST=SU";
        }
        model.mStart = convertDateToTimeMillis(date);
        // The end is normally midnight after the start.
        long nextDay = convertDateToTimeMillis(date) + DateUtils.DAY_IN_MILLIS;
        if (nextDay < model.mStart) {
            model.mEnd = model.mStart + DateUtils.DAY_IN_MILLIS;  // next day
        } else {
            model.mEnd = nextDay;
        }
        // The id written into the location is what getEventIdByContactId matches when this
        // contact's events are deleted.
        model.mLocation = String.valueOf(contactId);

        CalendarEventModel.ReminderEntry reminderEntry = CalendarEventModel.ReminderEntry.valueOf(-540, Reminders.METHOD_ALERT);
        model.mReminders.add(reminderEntry);
        helper.saveEvent(model, null, 3);
    }

    private void generateLeapMonthBirthday(CalendarEventModel model, EditEventHelper helper, long day, long contactId) {
        model.mStart = day;
        model.mEnd = day;
        model.mLocation = String.valueOf(contactId);
        helper.saveEvent(model, null, 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Accepts "yyyy-MM-dd…" (at least three dash fields, year first) and "--MM-dd" (leading dash,
     * no year). The no-year form always yields 0, as do null, too few fields or a non-numeric
     * year; callers read 0 as the current year.
     */
    private static int getYear(String string) {
        int year = 0;
        try {
            if (null != string) {
                if (string.startsWith("-")) {
                    String[] fields = string.split("-");
                    if (null != fields && fields.length > 3) {
                        year = 0;
                    }
                } else {
                    String[] fields = string.split("-");
                    if (null != fields && fields.length > 2) {
                        year = Integer.parseInt(fields[0]);
                    }
                }
            }
        } catch (NumberFormatException e) {
        }
        return year;
    }

    /**
     * Reads fields[1] in the dated form but fields[2] in the no-year form, because splitting
     * "--05-07" on "-" gives ["", "", "05", "07"]. Null, too few fields or a bad number return 0.
     */
    private static int getMonth(String string) {
        int month = 0;
        try {
            if (null != string) {
                if (string.startsWith("-")) {
                    String[] fields = string.split("-");
                    if (null != fields && fields.length > 3) {
                        month = Integer.parseInt(fields[2]);
                    }
                } else {
                    String[] fields = string.split("-");
                    if (null != fields && fields.length > 2) {
                        month = Integer.parseInt(fields[1]);
                    }
                }
            }
        } catch (NumberFormatException e) {
        }
        return month;
    }

    /**
     * Takes the day field, or only its first two characters when it is longer, so
     * "1990-05-07T00:00" gives 7. In the no-year form a one-character day is not parsed and stays
     * 0, whereas the dated form accepts "7". Parse and index failures return 0.
     */
    private static int getDay(String string) {
        int date = 0;
        try {
            if (null != string) {
                if (string.startsWith("-")) {
                    String[] fields = string.split("-");
                    if (null != fields && fields.length > 3) {
                        int length = fields[3].length();
                        if (length == 2) {
                            date = Integer.parseInt(fields[3]);
                        } else if (length > 2) {
                            date = Integer.parseInt(fields[3].substring(0, 2));
                        }
                    }
                } else {
                    String[] fields = string.split("-");
                    if (null != fields && fields.length > 2) {
                        int length = fields[2].length();
                        if (length == 2 || length == 1) {
                            date = Integer.parseInt(fields[2]);
                        } else if (length > 2) {
                            date = Integer.parseInt(fields[2].substring(0, 2));
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
        } catch (IndexOutOfBoundsException e) {
        }

        return date;
    }
}
