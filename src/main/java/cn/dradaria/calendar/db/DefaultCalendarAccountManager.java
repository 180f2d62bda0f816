/*
 * Adds one local calendar for birthday events to the calendar provider, owned by a fixed local
 * account, visible and set to sync events. The enum's single INSTANCE holds no state.
 */
package cn.dradaria.calendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

/**
 * Creates the local calendar that holds the contact birthday events.
 */
public enum DefaultCalendarAccountManager {
    INSTANCE;

    private static final String ACCOUNT_NAME = "nobody@gmail.com";
    private static final String CALENDAR_NAME = "Contact Birthday";

    /** Inserts the calendar through the provider, as a sync adapter of its local account. */
    public void createCalendarAccount(Context context) {
        // The provider accepts calendar inserts only from a sync adapter. The URI therefore marks
        // the caller as one and names the account it acts for, matching the account in the values.
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(Calendars.NAME, CALENDAR_NAME);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(Calendars.CALENDAR_COLOR, 0xFFF4511E);
        // Owner access lets this calendar's events be written and edited.
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        // Every call inserts a new calendar row, and the returned URI is discarded.
        context.getContentResolver().insert(uri, values);
    }
}
