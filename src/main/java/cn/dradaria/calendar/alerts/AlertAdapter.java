/*
 * Binds AlertActivity's cursor columns to the title, when and where views of each alert row,
 * formatting the range in UTC for all-day events and with times otherwise.
 */
package cn.dradaria.calendar.alerts;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;

/**
 * Lists the alerts of AlertActivity's query: each row shows the event's title, its time range
 * (whole days for an all-day event) and its location.
 */
public class AlertAdapter extends ResourceCursorAdapter {

    public AlertAdapter(AlertActivity activity, int resource) {
        // Starts with no cursor and flags 0, so no content observer is registered; rows appear
        // once a cursor is supplied.
        super(activity, resource, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long begin = cursor.getLong(AlertActivity.INDEX_BEGIN);
        long end = cursor.getLong(AlertActivity.INDEX_END);
        boolean allDay = cursor.getInt(AlertActivity.INDEX_ALL_DAY) != 0;
        int flags = DateUtils.FORMAT_SHOW_DATE;
        if (allDay) {
            // All-day events are stored at UTC midnights and end at the next one.
            flags |= DateUtils.FORMAT_UTC;
            // One day comes off the exclusive end: 0 to 86,400,000 ms shows a single day, and a
            // zero-length event keeps end equal to begin.
            end = Math.max(begin, end - DateUtils.DAY_IN_MILLIS);
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        ((TextView) view.findViewById(R.id.alert_item_title))
                .setText(cursor.getString(AlertActivity.INDEX_TITLE));
        ((TextView) view.findViewById(R.id.alert_item_when))
                .setText(DateUtils.formatDateRange(context, begin, end, flags));
        ((TextView) view.findViewById(R.id.alert_item_where))
                .setText(cursor.getString(AlertActivity.INDEX_EVENT_LOCATION));
    }
}
