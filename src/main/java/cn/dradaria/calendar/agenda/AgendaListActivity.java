/*
 * Shows calendar events as an agenda list with sticky day headers, a today button, a search bar in
 * the action bar and a long-press multi-select mode for deleting events. onCreate lays out the
 * list and wires the adapter's load callback to the empty view, and onResume registers a provider
 * observer and moves the list to a start time that onPause stops observing. Multi-select runs
 * inside an ActionMode: the adapter holds the selected positions, while notifyFragmentSelectedNum
 * and onCheckedChanged keep the count label and select-all box in step. Deletion asks for
 * confirmation, issues asynchronous provider deletes, leaves multi-select, refreshes the list and
 * broadcasts a reload.
 */
package cn.dradaria.calendar.agenda;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Events;
import android.text.format.Time;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.calendar.AsyncQueryService;
import cn.dradaria.calendar.CalendarController;
import cn.dradaria.calendar.CalendarController.EventInfo;
import cn.dradaria.calendar.EventInfoActivity;
import cn.dradaria.calendar.GeneralPreferences;
import cn.dradaria.calendar.agenda.AgendaFragment.Event;
import cn.dradaria.calendar.alerts.AlertService;
import cn.dradaria.calendar.event.EditEventHelper;
import cn.dradaria.calendar.model.CalendarEventModel;
import cn.dradaria.calendar.ui.StickyHeaderListView;
import cn.dradaria.calendar.util.Utils;
import cn.dradaria.calendarcommon.R;
import cn.dradaria.commonui.actionbar.app.ActionBar;
import cn.dradaria.commonui.actionbar.app.ActionBarActivity;
import cn.dradaria.commonui.app.AlertDialog;
import cn.dradaria.commonui.widget.NubiaSearchView;
import cn.dradaria.commonui.widget.NubiaSelectAll;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Activity displaying the agenda view to the user.
 */
public class AgendaListActivity extends ActionBarActivity implements AbsListView.OnScrollListener,
                CalendarController.EventHandler, AgendaListView.ChangeMultiSelecttionModeListener, View.OnClickListener,
                CompoundButton.OnCheckedChangeListener, NubiaSearchView.OnQueryTextListener,
                AgendaWindowAdapter.SearchListCallbacks {
    /**
     * Bundle key for the start time in milliseconds; beforeOnCreate reads it, and a missing key
     * reads as 0, which means the current time.
     */
    private static final String BUNDLE_KEY_DEFAULT_TIME = "key_default_time";
    protected static final String BUNDLE_KEY_RESTORE_INSTANCE_ID = "key_restore_instance_id";
    private static final String BUNDLE_KEY_SEARCH_STRING = "key_search_string";
    private static final String BUNDLE_KEY_IS_IN_SEARCH_MODE = "key_search_mode";
    /**
     * Static, so the flag is shared by every instance of this activity; enterInMultiMode and
     * exitFromMultiMode are the only places that change it, always together with the adapter's
     * multi mode.
     */
    public static boolean isMultiSelectionMode = false;
    /**
     * Chooses how deleteEvents treats recurring events; only the value 1 starts the extra query
     * that leads to deleteRepeatingEvent.
     */
    private int mWhichDelete = 0;
    private ActionBarActivity activity;
    private MenuItem mDeleteItem;
    private AgendaListView mAgendaListView;
    private Time mTime;
    private ActionMode mActionMode;
    private MenuItem mSearchMenu;
    private TextView mEmptyView;
    private ContentResolver mContentResolver;
    private Menu mOptionsMenu;
    private ActionBar mActionBar;
    private AgendaWindowAdapter mAdapter = null;
    private TextView mSelectedNum;
    private NubiaSelectAll mSelectedAll;
    /**
     * Events captured by doDelete when the delete action is tapped; deleteEvents walks this list
     * once the user confirms.
     */
    private ArrayList<AgendaFragment.Event> eventsToDelete = new ArrayList<AgendaFragment.Event>();
    private boolean autoChangeChecked = false;// when multiSelectionMode ,and set
                                              // all checked or not manually ,
                                              // the flag is false ,otherwise is
                                              // true
    private boolean mSelectedNumSmallThanMaxCount = false;

    /**
     * Scratch copy of the adapter's selected positions, rebuilt from scratch on each select-all or
     * clear-all pass.
     */
    private ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();
    private boolean mUsedForSearch = false;// indicate whether launched for
                                           // search intent
    private long mInitialTimeMillis;
    private boolean mForceReplace = true;
    private String mQuery; // query for search
    private boolean mIsInSearchMode = false; // indicate whether in search mode
    private String mSearchString = null; // indicate the string used for search
    private boolean hasSearchResult = true;
    private NubiaSearchView mSearchView;
    private AlertDialog mDialog;
    private boolean mShowEventDetailsWithAgenda;
    private String mTimeZone;
    private TextView todayMenu;
    private ImageView searchMenu;
    private AsyncQueryService mService;
    /**
     * Confirm handler: deletes first, then leaves multi-select before finishing the action mode,
     * so onDestroyActionMode finds the flag already cleared and does not exit a second time; it
     * then refreshes the list and broadcasts ACTION_EVENTS_RELOAD for other listeners.
     */
    private DialogInterface.OnClickListener mDeleteClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            deleteEvents();
            exitFromMultiMode();
            mActionMode.finish();
            if (mAgendaListView != null) {
                mAgendaListView.refresh(true);
            }
            Intent intent = new Intent();
            intent.setAction("ACTION_EVENTS_RELOAD");
            sendBroadcast(intent);
        }
    };
    /**
     * Cancel handler; the dialog cannot be dismissed any other way, so this is the only route that
     * ends multi-select without deleting.
     */
    private DialogInterface.OnClickListener mCancelClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            exitFromMultiMode();
            mActionMode.finish();
        }
    };
    /**
     * Refreshes the list whenever the events provider changes, including changes made by this
     * activity's own deletes because self notifications are delivered. Registered in onResume and
     * unregistered in onPause.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Skips the refresh while EventInfoActivity reports a back press; onPause resets that
            // flag so later changes refresh again.
            if (!EventInfoActivity.isDoBackPressed) {
                eventsChanged();
            }
        }
    };
    /**
     * Event id and time that onResume jumps to once, after which both are reset; -1 means no
     * pending event, so onResume falls back to mTime.
     */
    private long mLastHandledEventId = -1;
    private Time mLastHandledEventTime = null;
    /**
     * Utils.getTimeZone gets this runnable as its callback. When the zone changes, it is read
     * again and mTime, once set, is moved into it.
     */
    private final Runnable mTZUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeZone = Utils.getTimeZone(AgendaListActivity.this, this);
            if (mTime != null) {
                mTime.switchTimezone(mTimeZone);
            }
        }
    };

    /**
     * Second step of deleting a recurring event: the event model loaded by the service's query
     * supplies the id, and the whole event row is deleted by that id. The event and type arguments
     * are not read here.
     */
    protected void deleteRepeatingEvent(CalendarEventModel model, Event e, int type) {
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, model.mId);
        mService.startDelete(mService.getNextToken(), null, uri, null, null, 0);
    }

    /**
     * Order matters: beforeOnCreate must restore mTime before onResume, and the list view must be
     * found before the sticky header list can reuse its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeOnCreate(savedInstanceState);
        activity = this;
        mContentResolver = getContentResolver();
        // Full screen width in pixels, later split between the list and the optional details pane.
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setIcon(null);
            mActionBar.setTitle(getResources().getStringArray(R.array.more_menu_item)[1]);
            mActionBar.setBackgroundDrawable(
                    getResources().getDrawable(cn.dradaria.calendar.preset.R.drawable.nubia_action_bar));
            mActionBar.show();
        }

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Passing mTZUpdater makes a later zone change re-read the zone and move mTime into it.
        mTimeZone = Utils.getTimeZone(AgendaListActivity.this, mTZUpdater);

        mShowEventDetailsWithAgenda = Utils.getConfigBool(this, R.bool.show_event_details_with_agenda);

        setContentView(cn.dradaria.calendar.preset.R.layout.agendalist);
        mAgendaListView = (AgendaListView) findViewById(cn.dradaria.calendar.preset.R.id.agenda_events_list);
        mAgendaListView.setClickable(true);
        mEmptyView = (TextView) findViewById(cn.dradaria.calendar.preset.R.id.agenda_events_list_empty_view);
        // Restores the highlighted instance after recreation; -1 means none was saved.
        if (savedInstanceState != null) {
            long instanceId = savedInstanceState.getLong(BUNDLE_KEY_RESTORE_INSTANCE_ID, -1);
            if (instanceId != -1) {
                mAgendaListView.setSelectedInstanceId(instanceId);
            }
        }
        final View eventView = findViewById(cn.dradaria.calendar.preset.R.id.agenda_event_info);
        if (!mShowEventDetailsWithAgenda) {
            eventView.setVisibility(View.GONE);
        }

        // When the layout has a sticky header list it shows the agenda list's own adapter. That
        // adapter may come wrapped in a HeaderViewListAdapter, so the AgendaWindowAdapter is
        // unwrapped to serve as the section indexer and header height source.
        StickyHeaderListView lv = (StickyHeaderListView) findViewById(
                cn.dradaria.calendar.preset.R.id.agenda_sticky_header_list);
        View toChange;
        if (lv != null) {
            Adapter adapter = mAgendaListView.getListView().getAdapter();
            lv.setAdapter(adapter);
            if (adapter instanceof HeaderViewListAdapter) {
                mAdapter = (AgendaWindowAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                lv.setIndexer(mAdapter);
                lv.setHeaderHeightListener(mAdapter);
            } else if (adapter instanceof AgendaWindowAdapter) {
                mAdapter = (AgendaWindowAdapter) adapter;
                lv.setIndexer(mAdapter);
                lv.setHeaderHeightListener(mAdapter);
            }
            lv.setOnScrollListener(this);
            lv.setHeaderSeparator(getResources().getColor(R.color.agenda_list_separator_color), 1);
            toChange = lv;
            // After each load the empty view and the search button follow the result: an empty
            // result shows the empty text and disables search.
            mAdapter.setOnEventLoadFinishListener(new OnEventLoadFinishListener() {
                @Override
                public void onEventLoadFinish(boolean isEmpty) {
                    if (isEmpty) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        searchMenu.setEnabled(false);
                    } else {
                        mEmptyView.setVisibility(View.INVISIBLE);
                        searchMenu.setEnabled(true);
                    }
                }
            });

        } else {
            toChange = mAgendaListView.getListView();
        }

        // Without a details pane the list takes the full width; with one, the list gets 4/10 and
        // the pane the rest, e.g. 1080 px gives 432 px of list and 648 px of details.
        if (!mShowEventDetailsWithAgenda) {
            ViewGroup.LayoutParams params = toChange.getLayoutParams();
            params.width = screenWidth;
            toChange.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams listParams = toChange.getLayoutParams();
            listParams.width = screenWidth * 4 / 10;
            toChange.setLayoutParams(listParams);
            ViewGroup.LayoutParams eventParams = eventView.getLayoutParams();
            eventParams.width = screenWidth - listParams.width;
            eventView.setLayoutParams(eventParams);
        }
        initView();

        // Another component can send this broadcast to force this screen out of multi-select; the
        // receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("cn.dradaria.calendar.delete.events");
        registerReceiver(mDeleteReceiver, intentFilter);
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_SEARCH_STRING)) {
            mSearchString = savedInstanceState.getString(BUNDLE_KEY_SEARCH_STRING, null);
        }
        // Deletes and event lookups run off the main thread; each finished delete refreshes alert
        // notifications, and a finished lookup passes its loaded event on to deleteRepeatingEvent.
        mService = new AsyncQueryService(this) {
            @Override
            protected void onDeleteComplete(int token, Object cookie, int result) {
                AlertService.updateAlertNotification(AgendaListActivity.this);
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // An empty or null result means the event is already gone, so nothing more is
                // deleted; a non-null cursor is still closed.
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                cursor.moveToFirst();
                CalendarEventModel model = new CalendarEventModel();
                EditEventHelper.setModelFromCursor(model, cursor);
                cursor.close();
                // The cookie is the Event that deleteEvents passed to startQuery.
                Event e = (Event) cookie;
                deleteRepeatingEvent(model, e, mWhichDelete);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration in onCreate and dismisses any open delete dialog so it does not
        // outlive the window.
        unregisterReceiver(mDeleteReceiver);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Only restores a time when there is saved state; on a fresh start mTime stays null until
     * gotoToday or a search with a time sets it.
     */
    private void beforeOnCreate(Bundle icicle) {
        if (icicle != null) {
            mInitialTimeMillis = icicle.getLong(BUNDLE_KEY_DEFAULT_TIME);
            mTime = new Time();
            if (mInitialTimeMillis == 0) {
                mTime.setToNow();
            } else {
                mTime.set(mInitialTimeMillis);
            }
        }
    }

    /**
     * The today button shows the current day of the month in the chosen zone, e.g. 7 on the
     * seventh, and jumps to today when tapped; the search button opens the search bar.
     */
    private void initView() {
        todayMenu = (TextView) findViewById(cn.dradaria.calendar.preset.R.id.today_menu);
        Time currentTime = new Time(mTimeZone);
        currentTime.setToNow();
        currentTime.normalize(false);

        todayMenu.setText(Integer.toString(currentTime.monthDay));
        todayMenu.setOnClickListener(this);
        searchMenu = (ImageView) findViewById(cn.dradaria.calendar.preset.R.id.search_btn);
        searchMenu.setOnClickListener(this);
    }

    @Override
    public void notifyFragmentSelectedNum(int num) {
        mSelectedNum.setText(String.format(getString(R.string.events_selected), num));
        // No rows left selected ends multi-select entirely, the same way as cancelling the dialog.
        if (num == 0) {
            mSelectedNumSmallThanMaxCount = false;
            mDeleteItem.setEnabled(false);
            exitFromMultiMode();
            mActionMode.finish();
        }  else if (num >= mAdapter.getRealEventCount()) {
            mSelectedNumSmallThanMaxCount = false;
            mSelectedAll.setChecked(true);
        } else {
            // Some but not all selected: the flag goes true before unchecking the box, so the
            // resulting onCheckedChanged call leaves the remaining selection alone. With 5 events,
            // deselecting one of 5 gives 4, which lands here and keeps the 4.
            mSelectedNumSmallThanMaxCount = true;
            mSelectedAll.setChecked(false);
            mDeleteItem.setEnabled(true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSearchMenu != null && mSearchMenu.isActionViewExpanded()) {
            mIsInSearchMode = true;
            mSearchString = (mSearchView != null) ? mSearchView.getQuery().toString() : null;
            outState.putString(BUNDLE_KEY_SEARCH_STRING, mSearchString);
        } else {
            mIsInSearchMode = false;
        }
        outState.putBoolean(BUNDLE_KEY_IS_IN_SEARCH_MODE, mIsInSearchMode);
    }

    /**
     * A long press starts the multi-select bar (count, select-all box, delete item); it and each
     * later tap select the row.
     */
    @Override
    public void onEventItemPicked(int position) {
        if (mActionMode == null) {
            startActionMode(mMultiSelectCallback);
        }
        selectItemByPosition(position);
    }

    /**
     * Builds the multi-select bar with the count label, the select-all box and a single delete
     * item; any action item click goes to doDelete, since that item is the only one.
     */
    private final ActionMode.Callback mMultiSelectCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mActionMode = mode;
            View bar = View.inflate(AgendaListActivity.this, cn.dradaria.calendar.preset.R.layout.agenda_select_bar, null);
            mSelectedNum = (TextView) bar.findViewById(cn.dradaria.calendar.preset.R.id.agenda_selected_num);
            mSelectedAll = (NubiaSelectAll) bar.findViewById(cn.dradaria.calendar.preset.R.id.agenda_select_all);
            mSelectedAll.setOnCheckedChangeListener(AgendaListActivity.this);
            mode.setCustomView(bar);
            mDeleteItem = menu.add(cn.dradaria.calendar.preset.R.string.agenda_delete);
            enterInMultiMode();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            doDelete();
            return true;
        }

        // Ending the action mode by other means, such as the system back, still leaves
        // multi-select, but only if it has not already been left.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            if (isMultiSelectionMode) {
                exitFromMultiMode();
            }
        }
    };

    /**
     * Toggles one row in the adapter, drops any select-all state and redraws, then reports the new
     * count, which may end multi-select when it reaches zero.
     */
    private void selectItemByPosition(int position) {
        mAgendaListView.setIsFromItemClick(true);
        mAdapter.selectItemByPosition(position);
        mAdapter.setSelectAll(false);
        mAdapter.notifyDataSetChanged();
        notifyFragmentSelectedNum(mAdapter.getSelectItems().size());
    }

    /**
     * Collects the selected events from the list; with none selected no dialog is shown and
     * nothing changes.
     */
    private void doDelete() {
        eventsToDelete.clear();
        eventsToDelete = mAgendaListView.getSelectedEvents();
        if (eventsToDelete == null || eventsToDelete.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_selected_events)
                .setPositiveButton(R.string.app_pos, mDeleteClickListener)
                .setNegativeButton(R.string.app_cancel, mCancelClickListener);
        mDialog = builder.create();
        // Not cancelable, so the action mode is finished only through one of the two buttons.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Clears the static flag and the adapter's multi mode, then has the list re-attach its adapter
     * in single mode.
     */
    private void exitFromMultiMode() {
        isMultiSelectionMode = false;
        mAdapter.setMultiMode(false);
        mAgendaListView.readdAdapter(isMultiSelectionMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observes the events URI and its descendants so changes to any single event also refresh
        // the list.
        mContentResolver.registerContentObserver(Events.CONTENT_URI, true, mObserver);
        boolean hideDeclined = GeneralPreferences.getSharedPreferences(this)
                .getBoolean("preferences_hide_declined", false);
        mAgendaListView.setHideDeclinedEvents(hideDeclined);
        // A pending event from mLastHandledEventId wins over mTime and is used only once.
        if (mLastHandledEventId != -1) {
            mAgendaListView.goTo(mLastHandledEventTime, mLastHandledEventId, mQuery, true, false);
            mLastHandledEventTime = null;
            mLastHandledEventId = -1;
        } else {
            mAgendaListView.goTo(mTime, -1, mQuery, true, false);
        }
        mAgendaListView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mContentResolver.unregisterContentObserver(mObserver);
        if (EventInfoActivity.isDoBackPressed) {
            EventInfoActivity.isDoBackPressed = false;
        }
    }

    /**
     * Runs the query against the list; the submit listener passes a null time, which leaves mTime
     * unchanged and lets the list decide where to start.
     */
    private void search(String query, Time goToTime) {
        hasSearchResult = true;
        mQuery = query;
        if (goToTime != null) {
            mTime.set(goToTime);
        }
        if (mAgendaListView != null) {
            mAgendaListView.goTo(goToTime, -1, mQuery, true, false);
        }
    }

    /**
     * Every selected event gets a plain delete by its id. When mWhichDelete is 1 and the event has
     * a rule, a lookup of that event also starts, and its result issues a second delete in
     * onQueryComplete.
     */
    protected void deleteEvents() {
        for (Event e : eventsToDelete) {
            if (mWhichDelete == 1 && e.hasRule) {
                Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, e.id);
                mService.startQuery(mService.getNextToken(), e, uri,
                        EditEventHelper.EVENT_PROJECTION, null, null, null);
            }
            deleteNormalEvent(e.id);
        }
    }

    private void deleteNormalEvent(long id) {
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, id);
        mService.startDelete(mService.getNextToken(), null, uri, null, null, 0);
    }

    /**
     * Mirror of exitFromMultiMode; called from onCreateActionMode, so the list switches mode when
     * the action bar appears.
     */
    private void enterInMultiMode() {
        isMultiSelectionMode = true;
        mAdapter.setMultiMode(true);
        mAgendaListView.readdAdapter(isMultiSelectionMode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The home button inside this click handler leaves multi-select without finishing the
        // action mode.
        case android.R.id.home:
            exitFromMultiMode();
            break;
        case cn.dradaria.calendar.preset.R.id.today_menu:
            gotoToday();
            break;
        case cn.dradaria.calendar.preset.R.id.search_btn:
            enterSearchMode();
            break;
        }
    }

    /**
     * Jumps to midnight today in the current zone and keeps any active query; normalize(true)
     * ignores the daylight saving flag when computing the instant.
     */
    private void gotoToday() {
        if (mTime == null) {
            mTime = new Time(mTimeZone);
        }
        mTime.setToNow();
        mTime.hour = 0;
        mTime.minute = 0;
        mTime.second = 0;
        mTime.normalize(true);
        mAgendaListView.goTo(mTime, -1, mQuery, false, false);
    }

    /**
     * Checking the box selects every row in the list and marks the matching list rows checked.
     * Unchecking clears them only when the flag is false, i.e. the user unchecked a fully selected
     * list rather than notifyFragmentSelectedNum unchecking it after a single deselect.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            autoChangeChecked = true;
            mAgendaListView.callSelectAllItems();
            getAllSelectedItems(mAdapter.getSelectItems());
        } else {
            if (!mSelectedNumSmallThanMaxCount) {
                autoChangeChecked = true;
                mAgendaListView.cancelSelectAllItems();
                removeAllSelectedItems(mAdapter.getSelectItems());
            }
        }
        autoChangeChecked = false;
    }

    /**
     * Copies the adapter's positions, then checks each list row that is not already checked. The
     * list counts one row ahead of the adapter, so adapter position 0 is list row 1.
     */
    private synchronized void getAllSelectedItems(HashSet<Integer> items) {
        mSelectedItems.clear();
        Iterator<Integer> itor = items.iterator();
        while (itor.hasNext()) {
            mSelectedItems.add(itor.next());
        }
        int size = mSelectedItems.size();
        for (int i = 0; i < size; i++) {
            if (!mAgendaListView.getListView().isItemChecked(mSelectedItems.get(i) + 1)) {
                mAgendaListView.getListView().setItemChecked(mSelectedItems.get(i) + 1, true);
            }
        }
    }

    /**
     * Reverse of getAllSelectedItems with the same one-row offset: unchecks every list row that
     * matches a selected adapter position.
     */
    private synchronized void removeAllSelectedItems(HashSet<Integer> items) {
        mSelectedItems.clear();
        Iterator<Integer> itor = items.iterator();
        while (itor.hasNext()) {
            mSelectedItems.add(itor.next());
        }
        for (int i = 0; i < mSelectedItems.size(); i++) {
            if (mAgendaListView.getListView().isItemChecked(mSelectedItems.get(i) + 1)) {
                mAgendaListView.getListView().setItemChecked(mSelectedItems.get(i) + 1, false);
            }
        }
    }

    @Override
    public long getSupportedEventTypes() {
        // Event type bit mask for CalendarController; the search bit is added only when
        // mUsedForSearch is set.
        return 0xa0L | (mUsedForSearch ? 256L : 0L);
    }

    @Override
    public void handleEvent(EventInfo msg) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * The system search key opens the same search bar as the search button.
     */
    @Override
    public boolean onSearchRequested() {
        enterSearchMode();
        return false;
    }

    @Override
    public void eventsChanged() {
        if (mAgendaListView != null) {
            mAgendaListView.refresh(true);
        }
    }

    /**
     * Moves the list to the event's time and id. The details pane opens only when bit 8 of
     * extraLong is set and the layout has a details pane. Clearing mForceReplace marks that a
     * navigation has happened.
     */
    private void goTo(EventInfo eventInfo, boolean timeUpdated) {
        if (mAgendaListView == null) {
            // The view hasn't been set yet. Just save the time and use it
            // later.
            mTime.set(eventInfo.startTime);
            return;
        }
        if (eventInfo.startTime != null) {
            mTime.set(eventInfo.startTime);
        }
        mAgendaListView.goTo(mTime, eventInfo.id, mQuery, false,
                (eventInfo.extraLong & 8L) != 0 && mShowEventDetailsWithAgenda);
        mAgendaListView.getSelectedViewHolder();
        mForceReplace = false;
    }

    /**
     * Replaces the action bar title with a custom search view that opens expanded with an empty
     * query and focus, and raises the keyboard. Only submitting runs a search; text changes are
     * reported as handled without searching.
     */
    private void enterSearchMode() {
        mIsInSearchMode = true;
        InputMethodManager imm = (InputMethodManager) getApplication()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        View customSearchBarView = View.inflate(this,
                        cn.dradaria.calendar.preset.R.layout.agenda_list_search_actionbar, null);
        mSearchView = (NubiaSearchView) customSearchBarView.findViewById(cn.dradaria.calendar.preset.R.id.search_view);
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setQueryHint(getString(R.string.search_calendar));
        mSearchView.setQuery("", false);
        mActionBar.setCustomView(customSearchBarView);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        if (mSearchView != null) {
            mSearchView.requestFocus();
        }
        // Listen to searchView .
        mSearchView.setOnQueryTextListener(new NubiaSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s, null);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
    }

    /**
     * Collapses the search action view when it is expanded.
     */
    private void exitSearchMode() {
        mIsInSearchMode = false;
        if (mSearchMenu != null && mSearchMenu.isActionViewExpanded()) {
            mSearchMenu.collapseActionView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        // Up in the action bar is treated as back, so in search mode it closes the search rather
        // than the activity.
        case android.R.id.home:
            onBackPressed();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    /**
     * Restores the title bar, clears the query so later goTo calls are unfiltered, and hides the
     * keyboard.
     */
    public void cancelSearchMode() {
        mIsInSearchMode = false;
        mQuery = null;
        mActionBar.setDisplayShowCustomEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setTitle(getResources().getStringArray(R.array.more_menu_item)[1]);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // In search mode back only closes the search and returns the list to the current time with
        // no query; otherwise it finishes the activity as usual.
        if (mIsInSearchMode) {
            cancelSearchMode();
            Time currentTime = new Time(mTimeZone);
            currentTime.setToNow();
            currentTime.normalize(false);
            mAgendaListView.goTo(currentTime, -1, null, true, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void refreshSearchBar(int numbers) {
        if (mSearchView != null){
            mSearchView.setTotalTextHint(numbers);
        }
    }
    /**
     * A "cn.dradaria.calendar.delete.events" broadcast ends multi-select.
     */
    private BroadcastReceiver mDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.dradaria.calendar.delete.events".equals(intent.getAction())) {
                exitFromMultiMode();
            }
        }
    };
}
