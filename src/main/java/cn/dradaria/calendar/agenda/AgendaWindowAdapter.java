/*
 * Builds the agenda rows from a calendar Instances query. load sends an asynchronous query with a
 * LoadRequest as cookie; onLoaded turns the cursor into day-sorted rows with one header per day,
 * records the window the load covers, and asks the AgendaListView to scroll via showRow. The list
 * view calls isLoaded and findPosition to decide whether it can just scroll instead of reloading.
 * Selections are adapter positions into mRows, so each reload clears them, and select-all, while
 * on, re-marks every event row. Day grouping and text use mTimeZone, except that all-day events
 * are grouped by UTC.
 */
package cn.dradaria.calendar.agenda;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradaria.calendar.AsyncQueryService;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.ui.StickyHeaderListView;
import cn.dradaria.calendar.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the calendar provider's instances in a window around the requested time (or those matching
 * a search query), each day under a header row. In multi-select mode it keeps the positions of the
 * selected event rows.
 */
public class AgendaWindowAdapter extends BaseAdapter implements StickyHeaderListView.HeaderIndexer,
        StickyHeaderListView.HeaderHeightListener {

    /** Told how many events a search found. */
    public interface SearchListCallbacks {
        void refreshSearchBar(int numbers);
    }

    /** Instances are loaded this far before and after the requested time. */
    private static final long WINDOW_MILLIS = 365L * DateUtils.DAY_IN_MILLIS;

    /**
     * The INDEX_ constants below must follow this column order.
     */
    private static final String[] PROJECTION = new String[] {
            Instances._ID, Instances.EVENT_ID, Instances.TITLE, Instances.EVENT_LOCATION,
            Instances.ALL_DAY, Instances.BEGIN, Instances.END, Instances.RRULE };
    private static final int INDEX_INSTANCE_ID = 0;
    private static final int INDEX_EVENT_ID = 1;
    private static final int INDEX_TITLE = 2;
    private static final int INDEX_LOCATION = 3;
    private static final int INDEX_ALL_DAY = 4;
    private static final int INDEX_BEGIN = 5;
    private static final int INDEX_END = 6;
    private static final int INDEX_RRULE = 7;

    private static final int DAY_FLAGS = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
            | DateUtils.FORMAT_SHOW_YEAR;

    /** A day header (event null) or an event listed under the header at headerPosition. */
    static class Row {
        int julianDay;
        /**
         * Only set on header rows; event rows reach it through headerPosition.
         */
        long dayStart;
        /**
         * For a header this is its own position, so both header and event rows lead to their day's
         * header.
         */
        int headerPosition;
        long instanceId;
        long begin;
        long end;
        boolean allDay;
        String title;
        String location;
        AgendaFragment.Event event;
    }

    static class EventViewHolder {
        TextView title;
        TextView when;
        TextView where;
        CheckBox check;
    }

    /**
     * Travels as the query cookie, so onLoaded knows which time, ids and query the cursor answers.
     */
    private static class LoadRequest {
        long time;
        long eventId;
        long instanceId;
        String query;
    }

    private final Context mContext;
    private final AgendaListView mListView;
    private final LayoutInflater mInflater;
    private final AsyncQueryService mQueryService;
    private final SearchListCallbacks mSearchCallbacks;
    private OnEventLoadFinishListener mLoadFinishListener;
    private ArrayList<Row> mRows = new ArrayList<Row>();
    /**
     * Adapter positions of selected event rows.
     */
    private final HashSet<Integer> mSelectItems = new HashSet<Integer>();
    private int mEventCount;
    private boolean mMultiMode;
    private boolean mSelectAll;
    private int mStickyHeaderHeight;
    private String mTimeZone;
    private boolean mLoaded;
    private long mWindowStart;
    private long mWindowEnd;
    private String mQuery;

    public AgendaWindowAdapter(Context context, AgendaListView listView) {
        mContext = context;
        mListView = listView;
        mInflater = LayoutInflater.from(context);
        mTimeZone = Utils.getTimeZone(context, null);
        mSearchCallbacks = context instanceof SearchListCallbacks ? (SearchListCallbacks) context : null;
        // Routes every query reply to onLoaded on the handler's thread.
        mQueryService = new AsyncQueryService(context) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                onLoaded((LoadRequest) cookie, cursor);
            }
        };
    }

    void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    /** Whether the last load covers this time with this query, so the list only has to move. */
    boolean isLoaded(long time, String query) {
        // The window is half-open: a load around T covers T minus 365 days up to but not including
        // T plus 365 days; a null and a non-null query never match.
        return mLoaded && time >= mWindowStart && time < mWindowEnd
                && (query == null ? mQuery == null : query.equals(mQuery));
    }

    /** Loads the window around time; then the list shows the event (by id) or the day of time. */
    void load(long time, long eventId, long instanceId, String query, boolean hideDeclined) {
        // A search uses the search URI, where the query text follows the begin and end path
        // segments.
        Uri.Builder builder = (query != null ? Instances.CONTENT_SEARCH_URI : Instances.CONTENT_URI).buildUpon();
        // The instances URI takes no negative times.
        ContentUris.appendId(builder, Math.max(0, time - WINDOW_MILLIS));
        ContentUris.appendId(builder, time + WINDOW_MILLIS);
        if (query != null) {
            builder.appendPath(query);
        }
        // Hiding declined events filters on the user's own attendee status.
        String selection = hideDeclined ? Instances.SELF_ATTENDEE_STATUS + "!=?" : null;
        String[] args = hideDeclined ? new String[] { String.valueOf(Attendees.ATTENDEE_STATUS_DECLINED) } : null;
        LoadRequest request = new LoadRequest();
        request.time = time;
        request.eventId = eventId;
        request.instanceId = instanceId;
        request.query = query;
        // A fresh token per load; replies are told apart by their cookie, not by the token.
        mQueryService.startQuery(mQueryService.getNextToken(), request, builder.build(), PROJECTION,
                selection, args, Instances.BEGIN + " ASC");
    }

    private void onLoaded(LoadRequest request, Cursor cursor) {
        ArrayList<Row> events = new ArrayList<Row>();
        // A null cursor leaves the list empty, but the window, flags and callbacks below are still
        // updated.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Row row = new Row();
                row.instanceId = cursor.getLong(INDEX_INSTANCE_ID);
                row.title = cursor.getString(INDEX_TITLE);
                row.location = cursor.getString(INDEX_LOCATION);
                row.allDay = cursor.getInt(INDEX_ALL_DAY) != 0;
                row.begin = cursor.getLong(INDEX_BEGIN);
                row.end = cursor.getLong(INDEX_END);
                // All-day events are stored at UTC midnight.
                row.julianDay = julianDay(row.begin, row.allDay ? Time.TIMEZONE_UTC : mTimeZone);
                row.event = new AgendaFragment.Event();
                row.event.id = cursor.getLong(INDEX_EVENT_ID);
                String rrule = cursor.getString(INDEX_RRULE);
                row.event.hasRule = rrule != null && rrule.length() > 0;
                events.add(row);
            }
            cursor.close();
        }
        // Sorts by day, then all-day before timed, then begin; comparing instead of subtracting
        // keeps the int result right for any long values.
        Collections.sort(events, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                if (a.julianDay != b.julianDay) {
                    return a.julianDay < b.julianDay ? -1 : 1;
                }
                if (a.allDay != b.allDay) {
                    return a.allDay ? -1 : 1;
                }
                return a.begin < b.begin ? -1 : (a.begin == b.begin ? 0 : 1);
            }
        });
        ArrayList<Row> rows = new ArrayList<Row>();
        Row header = null;
        for (Row event : events) {
            // Sorted input puts each day in one run, so there is one header per day: days J, J,
            // J+2 give header 0, events 1 and 2, header 3, event 4.
            if (header == null || header.julianDay != event.julianDay) {
                header = new Row();
                header.julianDay = event.julianDay;
                Time day = new Time(mTimeZone);
                day.setJulianDay(event.julianDay);
                // The day's start in mTimeZone, also for days whose events were grouped by UTC.
                header.dayStart = day.toMillis(true);
                header.headerPosition = rows.size();
                rows.add(header);
            }
            event.headerPosition = header.headerPosition;
            rows.add(event);
        }
        mRows = rows;
        mEventCount = events.size();
        mLoaded = true;
        // Mirrors the bounds load requested, including the clamp at 0.
        mWindowStart = Math.max(0, request.time - WINDOW_MILLIS);
        mWindowEnd = request.time + WINDOW_MILLIS;
        mQuery = request.query;
        // Old positions no longer point at the same rows, so they are dropped; select-all then
        // re-marks every event.
        mSelectItems.clear();
        if (mSelectAll) {
            setSelectAll(true);
        }
        // Notified before showRow so the list already holds the new rows it scrolls to.
        notifyDataSetChanged();
        mListView.showRow(findPosition(request.time, request.eventId, request.instanceId));
        if (mLoadFinishListener != null) {
            mLoadFinishListener.onEventLoadFinish(mEventCount == 0);
        }
        if (request.query != null && mSearchCallbacks != null) {
            mSearchCallbacks.refreshSearchBar(mEventCount);
        }
    }

    private static int julianDay(long millis, String timeZone) {
        // Time.getJulianDay takes the offset in seconds, while getOffset gives milliseconds,
        // including daylight saving at that instant; an unknown zone id yields GMT.
        return Time.getJulianDay(millis, TimeZone.getTimeZone(timeZone).getOffset(millis) / 1000);
    }

    /**
     * The row of the event (by event or instance id), else the header of the first day at or after
     * time, else the last row; -1 when the list is empty.
     */
    int findPosition(long time, long eventId, long instanceId) {
        int day = julianDay(time, mTimeZone);
        int dayPosition = -1;
        for (int i = 0; i < mRows.size(); i++) {
            Row row = mRows.get(i);
            // The first matching row wins, so for a recurring event the earliest listed instance
            // is chosen unless a later instance id matches first.
            if (row.event != null && (row.event.id == eventId || row.instanceId == instanceId)) {
                return i;
            }
            if (dayPosition < 0 && row.event == null && row.julianDay >= day) {
                dayPosition = i;
            }
        }
        // With headers for day J at 0 and J+2 at 3, a time on J+1 gives 3; a time after every day
        // gives the last row; an empty list gives -1.
        return dayPosition < 0 ? mRows.size() - 1 : dayPosition;
    }

    /** The start of the day listed at this position, or -1. */
    long getDayStart(int position) {
        if (position < 0 || position >= mRows.size()) {
            return -1;
        }
        // Goes through headerPosition so an event row reports its day's start.
        return mRows.get(mRows.get(position).headerPosition).dayStart;
    }

    int getStickyHeaderHeight() {
        return mStickyHeaderHeight;
    }

    public void setOnEventLoadFinishListener(OnEventLoadFinishListener listener) {
        mLoadFinishListener = listener;
    }

    public int getRealEventCount() {
        return mEventCount;
    }

    public void setMultiMode(boolean multiMode) {
        mMultiMode = multiMode;
        // Leaving multi-select drops the selection and turns select-all off.
        if (!multiMode) {
            mSelectItems.clear();
            mSelectAll = false;
        }
    }

    public HashSet<Integer> getSelectItems() {
        return mSelectItems;
    }

    public void selectItemByPosition(int position) {
        // Toggles: remove fails when the position is absent, and then it is added.
        if (!mSelectItems.remove(position)) {
            mSelectItems.add(position);
        }
    }

    /** While select-all is on, every listed event is selected, also after a reload. */
    public void setSelectAll(boolean selectAll) {
        mSelectAll = selectAll;
        // Turning it off leaves the set as it is; callers clear it themselves.
        if (selectAll) {
            for (int i = 0; i < mRows.size(); i++) {
                if (mRows.get(i).event != null) {
                    mSelectItems.add(i);
                }
            }
        }
    }

    ArrayList<AgendaFragment.Event> getSelectedEvents() {
        ArrayList<AgendaFragment.Event> events = new ArrayList<AgendaFragment.Event>();
        for (int i = 0; i < mRows.size(); i++) {
            // Header positions are skipped; events come out in row order.
            if (mSelectItems.contains(i) && mRows.get(i).event != null) {
                events.add(mRows.get(i).event);
            }
        }
        return events;
    }

    @Override
    public int getHeaderPositionFromItemPosition(int position) {
        // Used by StickyHeaderListView to find which day header to pin; -1 outside the rows.
        return position >= 0 && position < mRows.size() ? mRows.get(position).headerPosition : -1;
    }

    @Override
    public void onHeaderHeightChanged(int height) {
        mStickyHeaderHeight = height;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change whenever the rows are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep recycled views matched, header views to header rows and event views to
        // event rows, which makes the casts in getView hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position).event == null ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Day headers are disabled, so they take no clicks or checks.
        return mRows.get(position).event != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = mRows.get(position);
        if (row.event == null) {
            TextView day = (TextView) (convertView != null ? convertView
                    : mInflater.inflate(R.layout.agenda_day, parent, false));
            // Start equals end, so a single date is shown.
            day.setText(format(row.dayStart, row.dayStart, DAY_FLAGS));
            return day;
        }
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.agenda_item, parent, false);
            // The holder is built once per inflated view and reused through the tag.
            EventViewHolder holder = new EventViewHolder();
            holder.title = (TextView) view.findViewById(R.id.agenda_item_title);
            holder.when = (TextView) view.findViewById(R.id.agenda_item_when);
            holder.where = (TextView) view.findViewById(R.id.agenda_item_where);
            holder.check = (CheckBox) view.findViewById(R.id.agenda_item_check);
            view.setTag(holder);
        }
        EventViewHolder holder = (EventViewHolder) view.getTag();
        holder.title.setText(row.title);
        holder.when.setText(row.allDay ? mContext.getString(R.string.agenda_all_day)
                : format(row.begin, row.end, DateUtils.FORMAT_SHOW_TIME));
        holder.where.setText(row.location);
        // Check boxes show only in multi-select; their state always comes from the position set,
        // so a recycled view never keeps a stale check.
        holder.check.setVisibility(mMultiMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(mSelectItems.contains(position));
        return view;
    }

    private String format(long start, long end, int flags) {
        // A fresh Formatter each call, so no text from earlier calls is carried along; the range
        // is rendered in mTimeZone.
        return DateUtils.formatDateRange(mContext, new Formatter(new StringBuilder(), Locale.getDefault()),
                start, end, flags, mTimeZone).toString();
    }
}
