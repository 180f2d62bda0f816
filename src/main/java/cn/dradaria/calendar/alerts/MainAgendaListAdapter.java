/*
 * Binds each row of a cursor of day events to an inflated row layout: the event title, either the
 * all-day label or the begin-end time range, and a colour swatch from its calendar. Column indexes
 * are looked up by name on every bind, so the cursor needs the named columns in any order, and a
 * missing one throws.
 */
package cn.dradaria.calendar.alerts;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.Utils;

/**
 * The events of the day under the month view: title, time (begin and end of the instance) and
 * calendar colour of each row of the cursor the month view builds.
 */
public class MainAgendaListAdapter extends CursorAdapter {
    /**
     * The layout resource inflated for every row; it must contain the title, time and colour views
     * that bindView looks up.
     */
    private final int mLayout;

    public MainAgendaListAdapter(Context context, int layout) {
        // Starts with no cursor and flags 0, so no rows show and no automatic requery or content
        // observer is registered until a cursor is supplied.
        super(context, null, 0);
        mLayout = layout;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mLayout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.agenda_item_title)).setText(
                cursor.getString(cursor.getColumnIndexOrThrow(Events.TITLE)));
        long begin = cursor.getLong(cursor.getColumnIndexOrThrow(Events.DTSTART));
        long end = cursor.getLong(cursor.getColumnIndexOrThrow(Events.DTEND));
        String time;
        // Any nonzero ALL_DAY value counts as all-day, and the label replaces the time range.
        if (cursor.getInt(cursor.getColumnIndexOrThrow(Events.ALL_DAY)) != 0) {
            time = context.getString(R.string.month_all_day);
        } else {
            // A fresh Formatter for each row, because formatDateRange appends to the formatter it
            // is given and a shared one would keep the previous row's text. FORMAT_SHOW_TIME
            // formats the range as clock times in the zone Utils returns.
            time = DateUtils.formatDateRange(context, new Formatter(new StringBuilder(), Locale.getDefault()),
                    begin, end, DateUtils.FORMAT_SHOW_TIME, Utils.getTimeZone(context, null)).toString();
        }
        ((TextView) view.findViewById(R.id.agenda_item_time)).setText(time);
        // The stored calendar colour integer is used as the swatch colour unchanged.
        view.findViewById(R.id.agenda_item_color).setBackgroundColor(
                cursor.getInt(cursor.getColumnIndexOrThrow(Calendars.CALENDAR_COLOR)));
    }
}
