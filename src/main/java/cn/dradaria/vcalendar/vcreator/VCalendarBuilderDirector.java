/*
 * Drives an AbstractVCalendarBuilder through a fixed sequence of begin, create and end calls. It
 * turns one event's provider rows into vCalendar text and returns whatever the builder has
 * accumulated. The director decides only the order and which sections appear; all formatting lives
 * in the builder. The rows are stored at construction and only read by build, so one director can
 * feed several builders in turn.
 */
package cn.dradaria.vcalendar.vcreator;

import android.content.ContentValues;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import java.util.List;

/**
 * Builds one VCALENDAR holding one VEVENT, with the event's time zone, attendees and alarms,
 * from the values of the calendar provider's event, reminder and attendee rows.
 */
public class VCalendarBuilderDirector {
    private final ContentValues mCalendarValues;
    private final ContentValues mEventValues;
    private final List<ContentValues> mReminderValues;
    private final List<ContentValues> mAttendeeValues;

    /**
     * @param calendarValues properties of the VCALENDAR itself; null for the defaults
     * @param eventValues the event row
     * @param reminderValues its reminders, or null
     * @param attendeeValues its attendees, or null
     */
    public VCalendarBuilderDirector(ContentValues calendarValues, ContentValues eventValues,
            List<ContentValues> reminderValues, List<ContentValues> attendeeValues) {
        mCalendarValues = calendarValues;
        mEventValues = eventValues;
        mReminderValues = reminderValues;
        mAttendeeValues = attendeeValues;
    }

    /**
     * Nesting order matters. The time zone block sits inside VCALENDAR before VEVENT, attendees
     * and alarms sit inside VEVENT before endVEvent, and getResult is called only after
     * endVCalendar has closed everything.
     */
    public String build(AbstractVCalendarBuilder builder) {
        builder.beginVCalendar();
        builder.createVCalendarProperty(mCalendarValues);
        // A time zone block is written only for timed events with a non-empty zone. ALL_DAY null
        // or 0 counts as timed. An event with ALL_DAY 1, or with a null or empty EVENT_TIMEZONE,
        // gets no VTIMEZONE.
        Integer allDay = mEventValues.getAsInteger(Events.ALL_DAY);
        if ((allDay == null || allDay == 0)
                && !TextUtils.isEmpty(mEventValues.getAsString(Events.EVENT_TIMEZONE))) {
            builder.beginVTimezone();
            builder.createVTimezoneProperty(mEventValues);
            builder.endVTimezone();
        }
        builder.beginVEvent();
        builder.createVEventProperty(mEventValues);
        // Attendees are single properties with no begin/end wrapper, while each reminder below
        // gets its own VALARM block. A null list skips the section, and an empty list writes
        // nothing.
        if (mAttendeeValues != null) {
            for (ContentValues attendee : mAttendeeValues) {
                builder.createVEventAttendee(attendee);
            }
        }
        if (mReminderValues != null) {
            for (ContentValues reminder : mReminderValues) {
                builder.beginVAlarm();
                builder.createVAlarmProperty(reminder);
                builder.endVAlarm();
            }
        }
        builder.endVEvent();
        builder.endVCalendar();
        return builder.getResult();
    }
}
