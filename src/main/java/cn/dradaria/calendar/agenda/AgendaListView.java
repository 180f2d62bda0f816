/*
 * Wires a ListView to its AgendaWindowAdapter: goTo either scrolls to an already loaded time or
 * asks the adapter to load, and the adapter calls showRow back once its rows arrive. Taps open the
 * event view; in multi-choice mode taps and long presses reach the context's listener through
 * pick, which turns list positions into adapter positions. Select-all state lives in the adapter;
 * this view only triggers it and reports the resulting count.
 */
package cn.dradaria.calendar.agenda;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradaria.calendar.alerts.AlertUtils;
import cn.dradaria.calendar.util.Utils;

import java.util.ArrayList;

/**
 * The agenda's list: its AgendaWindowAdapter lists the events by day. A tap opens an event; a long
 * press on an event, and every tap while selecting, is handed to the listener, which runs the
 * multi-select mode. The list keeps one empty header row, so list positions are one past adapter
 * positions.
 */
public class AgendaListView extends ListView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /** Implemented by the activity holding the list. */
    public interface ChangeMultiSelecttionModeListener {
        /** The number of selected events, after select-all or its cancelling. */
        void notifyFragmentSelectedNum(int num);

        /** A long press on the event at this adapter position, or a tap on it while selecting. */
        void onEventItemPicked(int position);
    }

    private final AgendaWindowAdapter mWindowAdapter;
    private ChangeMultiSelecttionModeListener mListener;
    private String mQuery;
    private boolean mHideDeclined;
    private boolean mIsFromItemClick;
    private long mSelectedInstanceId = -1;
    private int mSelectedRow = -1;

    public AgendaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a context implementing the listener receives picks and counts; otherwise they are
        // dropped.
        if (context instanceof ChangeMultiSelecttionModeListener) {
            mListener = (ChangeMultiSelecttionModeListener) context;
        }
        // Added before setAdapter and not selectable, so it can never be picked or checked.
        addHeaderView(new View(context), null, false);
        mWindowAdapter = new AgendaWindowAdapter(context, this);
        setAdapter(mWindowAdapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    public ListView getListView() {
        return this;
    }

    /**
     * Shows the day of time (or, with an id, that event), loading the events around it unless the
     * loaded ones already cover it with the same query and forced is false. A null time keeps the
     * day on top. The details pane (refreshEventInfo) is hidden in this layout.
     */
    public void goTo(Time time, long id, String searchQuery, boolean forced, boolean refreshEventInfo) {
        long millis = time != null ? time.toMillis(true) : getFirstVisibleTime();
        mQuery = searchQuery;
        if (!forced && mWindowAdapter.isLoaded(millis, searchQuery)) {
            showRow(mWindowAdapter.findPosition(millis, id, -1));
        } else {
            // The pending instance id is used for this one load and then reset, so later loads
            // fall back to the event id or the day.
            mWindowAdapter.load(millis, id, mSelectedInstanceId, searchQuery, mHideDeclined);
            mSelectedInstanceId = -1;
        }
    }

    /** Reloads the events, keeping the day on top. */
    public void refresh(boolean forced) {
        goTo(null, -1, mQuery, forced, false);
    }

    /** The day headers follow the app's time zone, which may have changed while paused. */
    public void onResume() {
        mWindowAdapter.setTimeZone(Utils.getTimeZone(getContext(), null));
    }

    private long getFirstVisibleTime() {
        // Subtracting the header count turns the list position into an adapter position; while the
        // empty header is on top this gives -1, as does an empty list, and both fall back to now.
        long time = mWindowAdapter.getDayStart(getFirstVisiblePosition() - getHeaderViewsCount());
        if (time == -1) {
            Time now = new Time();
            now.setToNow();
            time = now.toMillis(false);
        }
        return time;
    }

    /** Puts the adapter row on top; an event row goes just below the pinned day header. */
    void showRow(int position) {
        // Stored even when -1, so getSelectedViewHolder then returns null.
        mSelectedRow = position;
        if (position >= 0) {
            // View type 1 is an event row; offsetting by the sticky header height, for example 48
            // px, puts it just below the pinned day header instead of under it.
            setSelectionFromTop(position + getHeaderViewsCount(),
                    mWindowAdapter.getItemViewType(position) == 1 ? mWindowAdapter.getStickyHeaderHeight() : 0);
        }
    }

    /** The view holder of the event row last gone to, when it is on screen. */
    public Object getSelectedViewHolder() {
        // The child index is the list position minus the first visible one: row 5 with one header
        // and first visible 3 gives child 3; a row off screen gives null.
        View row = getChildAt(mSelectedRow + getHeaderViewsCount() - getFirstVisiblePosition());
        return row != null && mSelectedRow >= 0 ? row.getTag() : null;
    }

    public void setSelectedInstanceId(long instanceId) {
        mSelectedInstanceId = instanceId;
    }

    public void setHideDeclinedEvents(boolean hideDeclined) {
        mHideDeclined = hideDeclined;
    }

    /** Set while a row tap is being handled, so select-all then does not report the count again. */
    public void setIsFromItemClick(boolean isFromItemClick) {
        mIsFromItemClick = isFromItemClick;
    }

    /** Sets the adapter again, so the rows are rebuilt with or without their check boxes. */
    public void readdAdapter(boolean multiMode) {
        // Position and offset are saved before setAdapter, which rebuilds the rows and loses the
        // scroll, and restored right after.
        int first = getFirstVisiblePosition();
        View top = getChildAt(0);
        setChoiceMode(multiMode ? CHOICE_MODE_MULTIPLE : CHOICE_MODE_NONE);
        setAdapter(mWindowAdapter);
        setSelectionFromTop(first, top != null ? top.getTop() : 0);
    }

    public void callSelectAllItems() {
        mWindowAdapter.setSelectAll(true);
        // Notifying redraws the check boxes from the new selection before the count is reported.
        mWindowAdapter.notifyDataSetChanged();
        reportSelectedNum();
    }

    public void cancelSelectAllItems() {
        mWindowAdapter.setSelectAll(false);
        // setSelectAll(false) only clears the flag, so the set is emptied here.
        mWindowAdapter.getSelectItems().clear();
        mWindowAdapter.notifyDataSetChanged();
        reportSelectedNum();
    }

    private void reportSelectedNum() {
        if (!mIsFromItemClick && mListener != null) {
            mListener.notifyFragmentSelectedNum(mWindowAdapter.getSelectItems().size());
        }
    }

    public ArrayList<AgendaFragment.Event> getSelectedEvents() {
        return mWindowAdapter.getSelectedEvents();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions here include the header row; it and the day rows carry no event and are
        // ignored.
        AgendaWindowAdapter.Row row = (AgendaWindowAdapter.Row) getItemAtPosition(position);
        if (row == null || row.event == null) {
            return;
        }
        if (getChoiceMode() == CHOICE_MODE_MULTIPLE) {
            pick(position);
            return;
        }
        getContext().startActivity(AlertUtils.buildEventViewIntent(getContext(), row.event.id, row.begin, row.end));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AgendaWindowAdapter.Row row = (AgendaWindowAdapter.Row) getItemAtPosition(position);
        // In multi-choice mode the long press is left unconsumed; otherwise it starts selection
        // and checks the pressed row.
        if (row == null || row.event == null || getChoiceMode() == CHOICE_MODE_MULTIPLE) {
            return false;
        }
        pick(position);
        setItemChecked(position, true);
        return true;
    }

    private void pick(int position) {
        if (mListener != null) {
            mListener.onEventItemPicked(position - getHeaderViewsCount());
        }
        // Cleared after the listener runs, so a select-all it triggers while it has set the flag
        // goes unreported, but later ones report again.
        mIsFromItemClick = false;
    }
}

