/*
 * Reads the intent's event URI and instance bounds in onCreate, queries the calendar provider
 * through AsyncQueryService, and fills the three text views from the first row returned. When no
 * row comes back, or the activity is already finishing, the views stay empty.
 */
package cn.dradaria.calendar;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;

/**
 * Shows one event: its title, time and location, read from the calendar provider. The intent's
 * data is the event's URI, and its extras give the begin and end of the instance to show.
 */
public class EventInfoActivity extends Activity {
    /** Set when the user leaves this screen with Back; the agenda clears it in onPause. */
    public static boolean isDoBackPressed = false;

    /**
     * Column order matters: showEvent reads these by index 0 to 4.
     */
    private static final String[] PROJECTION = new String[] {
        Events.TITLE,          // 0
        Events.EVENT_LOCATION, // 1
        Events.DTSTART,        // 2
        Events.DTEND,          // 3
        Events.ALL_DAY,        // 4
    };

    private TextView mTitle;
    private TextView mWhen;
    private TextView mWhere;
    private long mBegin;
    private long mEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_info_activity);
        mTitle = (TextView) findViewById(R.id.event_info_title);
        mWhen = (TextView) findViewById(R.id.event_info_when);
        mWhere = (TextView) findViewById(R.id.event_info_where);
        Uri uri = getIntent().getData();
        // -1 marks a missing extra; showEvent then falls back to the event's own DTSTART or DTEND.
        mBegin = getIntent().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1);
        mEnd = getIntent().getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1);
        // Without a URI nothing is queried and the views stay empty.
        if (uri == null) {
            return;
        }
        new AsyncQueryService(this) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (cursor == null) {
                    return;
                }
                // An activity that is already finishing is not updated, but the cursor is closed
                // either way.
                if (cursor.moveToFirst() && !isFinishing()) {
                    showEvent(cursor);
                }
                cursor.close();
            }
        }.startQuery(0, null, uri, PROJECTION, null, null, null);
    }

    private void showEvent(Cursor cursor) {
        boolean allDay = cursor.getInt(4) != 0;
        // Begin and end are chosen separately, so the instance bounds from the intent win over the
        // stored series times whenever given.
        long begin = mBegin != -1 ? mBegin : cursor.getLong(2);
        long end = mEnd != -1 ? mEnd : cursor.getLong(3);
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        if (allDay) {
            // All-day events are stored at UTC midnights.
            flags |= DateUtils.FORMAT_UTC;
            // The stored end is the next UTC midnight, so one day is taken off: a one-day event
            // from 0 to 86,400,000 ms shows as its single day, and Math.max below keeps end from
            // falling before begin.
            end -= DateUtils.DAY_IN_MILLIS;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        mTitle.setText(cursor.getString(0));
        mWhen.setText(DateUtils.formatDateRange(this, begin, Math.max(begin, end), flags));
        mWhere.setText(cursor.getString(1));
    }

    @Override
    public void onBackPressed() {
        isDoBackPressed = true;
        super.onBackPressed();
    }
}
