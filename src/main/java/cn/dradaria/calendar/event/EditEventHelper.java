package cn.dradaria.calendar.event;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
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
        Events.TITLE,               // 1
        Events.EVENT_LOCATION,      // 2
        Events.ALL_DAY,             // 3
        Events.HAS_ALARM,           // 4
        Events.CALENDAR_ID,         // 5
        Events.DTSTART,             // 6
        Events.DTEND,               // 7
        Events.DURATION,            // 8
        Events.EVENT_TIMEZONE,      // 9
        Events.RRULE,               // 10
        Events.ORGANIZER,           // 11
        Calendars.OWNER_ACCOUNT,    // 12
        Events.SELF_ATTENDEE_STATUS, // 13
        Calendars.MAX_REMINDERS,    // 14
    };
    protected static final int EVENT_INDEX_ID = 0;
    protected static final int EVENT_INDEX_TITLE = 1;
    protected static final int EVENT_INDEX_EVENT_LOCATION = 2;
    protected static final int EVENT_INDEX_ALL_DAY = 3;
    protected static final int EVENT_INDEX_HAS_ALARM = 4;
    protected static final int EVENT_INDEX_CALENDAR_ID = 5;
    protected static final int EVENT_INDEX_DTSTART = 6;
    protected static final int EVENT_INDEX_DTEND = 7;
    protected static final int EVENT_INDEX_DURATION = 8;
    protected static final int EVENT_INDEX_TIMEZONE = 9;
    protected static final int EVENT_INDEX_RRULE = 10;
    protected static final int EVENT_INDEX_ORGANIZER = 11;
    protected static final int EVENT_INDEX_OWNER_ACCOUNT = 12;
    protected static final int EVENT_INDEX_SELF_ATTENDEE_STATUS = 13;
    protected static final int EVENT_INDEX_MAX_REMINDERS = 14;

    private final ContentResolver mResolver;

    public EditEventHelper(Context context, CalendarEventModel model) {
        mResolver = context.getContentResolver();
    }

    /**
     * Fills the model from the current row of a cursor over EVENT_PROJECTION. A repeating event
     * stores a duration instead of an end, and the end is computed from it.
     */
    public static void setModelFromCursor(CalendarEventModel model, Cursor cursor) {
        model.mId = cursor.getLong(EVENT_INDEX_ID);
        model.mTitle = cursor.getString(EVENT_INDEX_TITLE);
        model.mLocation = cursor.getString(EVENT_INDEX_EVENT_LOCATION);
        model.mAllDay = cursor.getInt(EVENT_INDEX_ALL_DAY) != 0;
        model.mHasAlarm = cursor.getInt(EVENT_INDEX_HAS_ALARM) != 0;
        model.mCalendarId = cursor.getLong(EVENT_INDEX_CALENDAR_ID);
        model.mStart = cursor.getLong(EVENT_INDEX_DTSTART);
        model.mTimezone = cursor.getString(EVENT_INDEX_TIMEZONE);
        model.mRrule = cursor.getString(EVENT_INDEX_RRULE);
        model.mOrganizer = cursor.getString(EVENT_INDEX_ORGANIZER);
        model.mOwnerAccount = cursor.getString(EVENT_INDEX_OWNER_ACCOUNT);
        model.mSelfAttendeeStatus = cursor.getInt(EVENT_INDEX_SELF_ATTENDEE_STATUS);
        model.mCalendarMaxReminders = cursor.getInt(EVENT_INDEX_MAX_REMINDERS);
        if (TextUtils.isEmpty(model.mRrule)) {
            model.mEnd = cursor.getLong(EVENT_INDEX_DTEND);
        } else {
            model.mEnd = model.mStart + durationMillis(cursor.getString(EVENT_INDEX_DURATION));
        }
    }

    /**
     * Writes the model as an event (a new one when the model has no id, else an update of the
     * whole series) and replaces its reminders. All-day times are moved to UTC midnight of their
     * local dates. Returns false when the event could not be written.
     */
    public boolean saveEvent(CalendarEventModel model, CalendarEventModel originalModel,
            int modifyWhich) {
        ContentValues values = new ContentValues();
        long start = model.mStart;
        long end = model.mEnd;
        String timezone = model.mTimezone;
        if (model.mAllDay) {
            start = utcMidnight(start, timezone);
            end = utcMidnight(end, timezone);
            if (end <= start) {
                end = start + DateUtils.DAY_IN_MILLIS;
            }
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
        if (TextUtils.isEmpty(model.mRrule)) {
            values.put(Events.DTEND, end);
            values.putNull(Events.DURATION);
            values.putNull(Events.RRULE);
        } else {
            // A repeating event is stored with a duration, not an end.
            values.putNull(Events.DTEND);
            if (model.mAllDay) {
                values.put(Events.DURATION,
                        "P" + ((end - start) / DateUtils.DAY_IN_MILLIS) + "D");
            } else {
                values.put(Events.DURATION, "P" + ((end - start) / 1000) + "S");
            }
            values.put(Events.RRULE, model.mRrule);
        }

        long eventId;
        if (model.mId == -1) {
            Uri uri = mResolver.insert(Events.CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            eventId = ContentUris.parseId(uri);
        } else {
            eventId = model.mId;
            mResolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), values,
                    null, null);
            mResolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=?",
                    new String[] { Long.toString(eventId) });
        }
        for (ReminderEntry reminder : model.mReminders) {
            ContentValues r = new ContentValues();
            r.put(Reminders.EVENT_ID, eventId);
            r.put(Reminders.MINUTES, reminder.getMinutes());
            r.put(Reminders.METHOD, reminder.getMethod());
            mResolver.insert(Reminders.CONTENT_URI, r);
        }
        return true;
    }

    /** The UTC midnight of the date that millis falls on in the given time zone. */
    private static long utcMidnight(long millis, String timezone) {
        Time local = new Time(timezone);
        local.set(millis);
        Time utc = new Time(Time.TIMEZONE_UTC);
        utc.set(local.monthDay, local.month, local.year);
        return utc.normalize(true);
    }

    /** The length of an RFC 2445 duration such as P1D, P3600S or PT1H. */
    private static long durationMillis(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        long total = 0;
        long number = 0;
        for (char ch : duration.toCharArray()) {
            if (Character.isDigit(ch)) {
                number = number * 10 + (ch - '0');
                continue;
            }
            if (ch == 'W') {
                total += number * DateUtils.WEEK_IN_MILLIS;
            } else if (ch == 'D') {
                total += number * DateUtils.DAY_IN_MILLIS;
            } else if (ch == 'H') {
                total += number * DateUtils.HOUR_IN_MILLIS;
            } else if (ch == 'M') {
                total += number * DateUtils.MINUTE_IN_MILLIS;
            } else if (ch == 'S') {
                total += number * DateUtils.SECOND_IN_MILLIS;
            }
            number = 0;
        }
        return total;
    }
}
