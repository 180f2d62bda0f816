/*
 * Maps calendar events between provider rows and CalendarEventModel. setModelFromCursor reads a
 * row fetched with EVENT_PROJECTION. saveEvent turns a model into event values: it moves all-day
 * times to UTC midnights and picks DTEND or DURATION by whether a recurrence rule is set. It then
 * inserts the event and one reminder row per entry against the new id.
 */
package cn.dradaria.calendar.event;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import cn.dradaria.calendar.model.CalendarEventModel;
import cn.dradaria.calendar.model.CalendarEventModel.ReminderEntry;

/**
 * Reads an event from the calendar provider into a CalendarEventModel and saves a model back as
 * an event row with its reminders.
 */
public class EditEventHelper {
    /** Column order must match the EVENT_INDEX_ constants. */
    public static final String[] EVENT_PROJECTION = new String[] {
        Events._ID,                 // 0
        Events.ALL_DAY,             // 1
    };
    /**
     * Indexes into EVENT_PROJECTION; a cursor from any other projection would read the wrong
     * columns.
     */
    protected static final int EVENT_INDEX_ID = 0;
    protected static final int EVENT_INDEX_ALL_DAY = 1;

    private final ContentResolver mResolver;

    /**
     * Only the resolver is kept; the model argument is not stored.
     */
    public EditEventHelper(Context context, CalendarEventModel model) {
        mResolver = context.getContentResolver();
    }

    /** Fills the model's id and all-day flag from the current row of a cursor over EVENT_PROJECTION. */
    public static void setModelFromCursor(CalendarEventModel model, Cursor cursor) {
        model.mId = cursor.getLong(EVENT_INDEX_ID);
        model.mAllDay = cursor.getInt(EVENT_INDEX_ALL_DAY) != 0;
    }

    /**
     * Writes the model as a new event with its reminders. All-day times are moved to UTC midnight of their
     * local dates. Returns false when the event could not be written.
     */
    public boolean saveEvent(CalendarEventModel model, CalendarEventModel originalModel,
            int modifyWhich) {
        ContentValues values = new ContentValues();
        // Local copies, so the all-day adjustment never changes the model itself.
        long start = model.mStart;
        long end = model.mEnd;
        String timezone = model.mTimezone;
        if (model.mAllDay) {
            // Example: in a zone 8 hours ahead of UTC, an all-day start at 01:00 local is 17:00
            // UTC the day before. utcMidnight returns 00:00 UTC of the local date, so the stored
            // day is the one the user picked.
            start = utcMidnight(start, timezone);
            end = utcMidnight(end, timezone);
            // If end falls on the same local date as start or earlier, the event becomes exactly
            // one day long.
            if (end <= start) {
                end = start + DateUtils.DAY_IN_MILLIS;
            }
            // All-day events are stored in UTC to match their UTC-midnight times.
            timezone = Time.TIMEZONE_UTC;
        }
        values.put(Events.CALENDAR_ID, model.mCalendarId);
        values.put(Events.TITLE, model.mTitle);
        values.put(Events.EVENT_LOCATION, model.mLocation);
        values.put(Events.ALL_DAY, model.mAllDay ? 1 : 0);
        values.put(Events.HAS_ALARM, model.mHasAlarm ? 1 : 0);
        values.put(Events.EVENT_TIMEZONE, timezone);
        values.put(Events.DTSTART, start);
        values.put(Events.ORGANIZER, model.mOrganizer);
        values.put(Events.SELF_ATTENDEE_STATUS, model.mSelfAttendeeStatus);
        // A null or empty rule means a single event, stored with an explicit end and no duration.
        if (TextUtils.isEmpty(model.mRrule)) {
            values.put(Events.DTEND, end);
            values.putNull(Events.DURATION);
            values.putNull(Events.RRULE);
        } else {
            // A repeating event is stored with a duration, not an end.
            values.putNull(Events.DTEND);
            if (model.mAllDay) {
                // Whole days for all-day events, e.g. an end two days after start gives "P2D";
                // integer division drops any part of a day.
                values.put(Events.DURATION,
                        "P" + ((end - start) / DateUtils.DAY_IN_MILLIS) + "D");
            } else {
                // Seconds otherwise, e.g. a 90-minute event spans 5,400,000 ms and gives "P5400S".
                values.put(Events.DURATION, "P" + ((end - start) / 1000) + "S");
            }
            values.put(Events.RRULE, model.mRrule);
        }

        // Always inserts a new row; nothing here updates an existing event.
        Uri uri = mResolver.insert(Events.CONTENT_URI, values);
        // Null means the provider rejected the insert, and no reminders are written.
        if (uri == null) {
            return false;
        }
        // The new id is the last path segment of the returned URI. Reminders have to be inserted
        // after the event so they can reference it.
        long eventId = ContentUris.parseId(uri);
        for (ReminderEntry reminder : model.mReminders) {
            ContentValues r = new ContentValues();
            r.put(Reminders.EVENT_ID, eventId);
            r.put(Reminders.MINUTES, reminder.getMinutes());
            r.put(Reminders.METHOD, reminder.getMethod());
            // Reminder insert results are not checked, so true reports only that the event row was
            // written.
            mResolver.insert(Reminders.CONTENT_URI, r);
        }
        return true;
    }

    /** The UTC midnight of the date that millis falls on in the given time zone. */
    private static long utcMidnight(long millis, String timezone) {
        // Reads the calendar date of millis in the event's own zone.
        Time local = new Time(timezone);
        local.set(millis);
        Time utc = new Time(Time.TIMEZONE_UTC);
        // Hour, minute and second stay zero, so this is midnight UTC of that local date.
        utc.set(local.monthDay, local.month, local.year);
        // normalize(true) ignores DST and returns the epoch milliseconds.
        return utc.normalize(true);
    }
}
