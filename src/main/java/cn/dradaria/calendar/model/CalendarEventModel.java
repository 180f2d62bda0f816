/*
 * A mutable set of event fields, filled from the provider or the editor and read by
 * EditEventHelper.saveEvent. Ids, times and the attendee status start at -1 as not-set markers,
 * and strings start at null.
 */
package cn.dradaria.calendar.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * The values of one event as the app edits and saves it: the event row, its calendar's owner
 * data and its reminders. Times are in milliseconds.
 */
public class CalendarEventModel {
    public long mId = -1;
    public long mCalendarId = -1;
    public String mTitle = null;
    public String mLocation = null;
    public String mRrule = null;
    public String mOrganizer = null;
    public String mOwnerAccount = null;
    public long mStart = -1;
    public long mEnd = -1;
    public String mTimezone = null;
    public boolean mAllDay = false;
    public boolean mHasAlarm = false;
    public int mSelfAttendeeStatus = -1;
    /**
     * Stays 0 until a caller sets it.
     */
    public int mCalendarMaxReminders;
    /**
     * Non-null from construction; saveEvent writes one reminder row per entry, and an empty list
     * writes none.
     */
    public ArrayList<ReminderEntry> mReminders = new ArrayList<ReminderEntry>();

    public CalendarEventModel() {
    }

    /**
     * The context is not used, so this is the same as the no-argument constructor.
     */
    public CalendarEventModel(Context context) {
        this();
    }

    /** One reminder: minutes before the start and the reminder method. */
    public static class ReminderEntry {
        private final int mMinutes;
        private final int mMethod;

        /**
         * Private, so entries come only from valueOf; both fields are final, so an entry never
         * changes once made.
         */
        private ReminderEntry(int minutes, int method) {
            mMinutes = minutes;
            mMethod = method;
        }

        public static ReminderEntry valueOf(int minutes, int method) {
            return new ReminderEntry(minutes, method);
        }

        public int getMinutes() {
            return mMinutes;
        }

        public int getMethod() {
            return mMethod;
        }
    }
}
