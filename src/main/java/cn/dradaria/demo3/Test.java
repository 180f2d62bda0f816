/*
 * Shows a calendar page with either a month pager or a week-by-week mini pager, and below it a
 * list of the selected day's events. The lifecycle runs in order: onAttach stores the activity,
 * onCreate reads the language, onCreateView builds both pagers and the list and syncs the visible
 * pager to mSelectedDay, onActivityCreated builds the day labels, and onResume fills the header
 * and starts the event query. Paging either pager updates the date title, the shared selected day
 * and the lunar text. Events load in two steps through QueryHandler: an Instances-by-day query
 * gives event ids and times, then an Events query fills a MatrixCursor for the list adapter.
 */
package cn.dradaria.demo3;

import android.app.Activity;
import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.calendar.AsyncQueryService;
import cn.dradaria.calendar.CalendarController;
import cn.dradaria.calendar.EventInfoActivity;
import cn.dradaria.calendar.alerts.AlertUtils;
import cn.dradaria.calendar.alerts.MainAgendaListAdapter;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.ChineseCalendar;
import cn.dradaria.calendar.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the pager listener for the month pager, while the mini pager gets its own anonymous
 * listener in initMiniView; CalendarController events reach handleEvent.
 */
public class Test extends Fragment implements ViewPager.OnPageChangeListener, CalendarController.EventHandler {
    private static final String TAG = "Test";
    private static final boolean DEBUG = false;
    private static final int MIN_YEAR = 1970;
    /**
     * Public and static, so one value is shared by every instance; showOrHideMiniView reads it to
     * choose which pager is visible.
     */
    public static boolean mIsMiniView = false;

    private Activity mActivity;
    private Context mContext;
    private ViewPager mViewPager;
    private ViewPager mViewPagerMini;
    public Time start;
    private int mMonthViewCurrentMonth;
    /**
     * Static month index in Time's 0-based form (0 is January); the constructor sets it to the
     * current month.
     */
    public static int mMonthViewCurMonth;
    /**
     * Filled by initViews with five week views in a fixed order; setMonthWeekCurrentMonth indexes
     * into it up to mNumWeeks.
     */
    private ArrayList<MonthWeekView> monthviewList = new ArrayList<MonthWeekView>();

    protected static int DEFAULT_DAYS_PER_WEEK = 7;
    /**
     * Number of entries setMonthWeekCurrentMonth walks in monthviewList, so it must not exceed the
     * list size (five after initViews).
     */
    public static int mNumWeeks = 5;
    protected int mDaysPerWeek = DEFAULT_DAYS_PER_WEEK;
    protected static int DEFAULT_MONTH_FOCUS = 0;
    protected String[] mDayLabels;
    protected int mFirstJulianDay;
    protected int mFirstDayOfWeek, mSelectedWeek;
    /**
     * Static, so the selected day outlives a single instance; the constructor only allocates it
     * when it is still null, then overwrites its fields.
     */
    public static Time mSelectedDay;
    protected int mFocusMonth = DEFAULT_MONTH_FOCUS;
    protected int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    protected Time mToday;
    protected Time mTempTime;
    private Time mTime;
    private String mTimeZone;
    protected int mSaturdayColor = 0;
    protected int mSundayColor = 0;
    protected int mDayNameColor = 0;
    private int mHolidayTextColor;
    private int mWeekendOnWorkTextColor;
    protected ViewGroup mDayNamesHeader;
    protected String mHomeTimeZone;
    private String mLanguage;
    private TextView mWorkOROfficialHolidayTextView;
    /**
     * Static lunar-date header text view; it is assigned in initMonthView and handed to the list
     * and to each fragment's setClickedDay.
     */
    public static TextView mChineseHoliday;
    private MyListView mListView;
    private ImageView mSplitline;

    /**
     * Refreshes mTempTime's zone and passes itself as the callback to Utils.getTimeZone; the null
     * checks cover a run before the constructor has set the context.
     */
    private final Runnable mTimezoneUpdater = new Runnable() {
        @Override
        public void run() {
            if (mTempTime != null && mContext != null) {
                 mTempTime.timezone = Utils.getTimeZone(mContext, mTimezoneUpdater);
            }
        }
    };

    /**
     * Same pattern for mTimeZone, using the activity stored in onAttach.
     */
    private final Runnable mTZUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeZone = Utils.getTimeZone(mActivity, this);
        }
    };

    protected boolean mShowWeekNumber = false;
    private TextView mCurrentDate;
    // Query constants
    private static final String[] PROJECTION_INSTANCE = new String[] {
            CalendarContract.Instances._ID,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END
    };

    /**
     * The adapter's cursor is the MatrixCursor built by buildQueryResult, so column 0 is the event
     * id and columns 5 and 6 hold the instance start and the end chosen there.
     */
    private final AdapterView.OnItemClickListener mViewListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
                    if (cursor != null) {
                        int eventID = cursor.getInt(INDEX_ROW_ID);
                        long startTime = cursor.getLong(INDEX_BEGIN);
                        long endTime = cursor.getLong(INDEX_END);
                        Intent intent = AlertUtils.buildEventViewIntent(mContext, eventID, startTime, endTime);
                        // Starts the event view on top of EventInfoActivity's parent stack, so
                        // Back from it leads up through the declared parents rather than straight
                        // back here.
                        TaskStackBuilder.create(mContext).addParentStack(EventInfoActivity.class).addNextIntent(
                                intent).startActivities();
                    }
                }
            };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. This one
     * leaves the context and times unset; initMonthView then takes the context from the activity.
     */
    public Test(){}

    /**
     * Seeds week settings and the home time zone from the context, then sets the shared selected
     * day to the given time, or to today when time is null. normalize(true) fixes out-of-range
     * fields while ignoring DST.
     */
    public Test(Context context, TextView date, Time time) {
        mContext = context;
        mTempTime = new Time(Utils.getTimeZone(mContext, mTimezoneUpdater));
        mFirstDayOfWeek = Utils.getFirstDayOfWeek(mContext);
        mShowWeekNumber = Utils.getShowWeekNumber(mContext);
        mHomeTimeZone = Utils.getTimeZone(mContext, null);
        mOrientation = mContext.getResources().getConfiguration().orientation;

        mToday = new Time(mHomeTimeZone);
        mToday.setToNow();
        if (mSelectedDay == null) {
            mSelectedDay = new Time(mHomeTimeZone);
        }
        // use today if no time is given
        if (time != null) {
            mSelectedDay.set(time);
        } else {
            mSelectedDay.set(mToday);
        }
        mSelectedDay.normalize(true);

        start = new Time(mHomeTimeZone);
        start.setToNow();

        mCurrentDate = date;
        // start holds "now", so this stores the current month, not the selected one.
        mMonthViewCurMonth = start.month;

        // Each new instance starts in month-pager mode.
        mIsMiniView = false;
        Log.d("abcd", "Test.Test");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so updateHeader, which runs from onResume, knows whether to shorten the day
        // labels.
        mLanguage = getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Collects the five week views of a month layout in order, so index i of monthviewList is
     * view(i+1).
     */
    private void initViews(MyLinearLayout view) {
        MonthWeekView monthView1 = (MonthWeekView) view.findViewById(R.id.view1);
        monthviewList.add(monthView1);
        MonthWeekView monthView2 = (MonthWeekView) view.findViewById(R.id.view2);
        monthviewList.add(monthView2);
        MonthWeekView monthView3 = (MonthWeekView) view.findViewById(R.id.view3);
        monthviewList.add(monthView3);
        MonthWeekView monthView4 = (MonthWeekView) view.findViewById(R.id.view4);
        monthviewList.add(monthView4);
        MonthWeekView monthView5 = (MonthWeekView) view.findViewById(R.id.view5);
        monthviewList.add(monthView5);
    }

    /**
     * Fills the seven header labels starting from mFirstDayOfWeek. The label index is
     * (mFirstDayOfWeek - 1 + i) % 7, so with mFirstDayOfWeek 1 the first column gets mDayLabels[1]
     * and the seventh wraps to mDayLabels[0]. Labels past mDaysPerWeek are hidden. It needs
     * mDayLabels from setUpHeader and mDayNamesHeader from initMonthView, both set before
     * onResume.
     */
    protected void updateHeader() {
        int offset = mFirstDayOfWeek - 1;
        LinearLayout dayNamesHeader = ((LinearLayout) mDayNamesHeader
                .findViewById(R.id.month_week_day_header));
        for (int i = 1; i < 8; i++) {
            TextView label = (TextView) dayNamesHeader.getChildAt(i - 1);
            if (i < mDaysPerWeek + 1) {
                int position = (offset + i) % 7;
                // For Chinese, the first character of each short name is dropped, leaving a single
                // character per column.
                if("zh".equals(mLanguage)) {
                    label.setText(mDayLabels[position].substring(1));
                } else {
                    label.setText(mDayLabels[position]);
                }
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
            }
        }
        mDayNamesHeader.invalidate();
    }

    /**
     * Rereads the user's week preferences on every resume so changes made elsewhere show up before
     * the header is rebuilt.
     */
    protected void doResumeUpdates() {
        mFirstDayOfWeek = Utils.getFirstDayOfWeek(mActivity);
        mShowWeekNumber = Utils.getShowWeekNumber(mActivity);
        mDaysPerWeek = Utils.getDaysPerWeek(mActivity);
        updateHeader();
    }

    @Override
    public void onResume() {
        super.onResume();

        doResumeUpdates();
        // mTime was set to now in initMonthView, so a resume queries today's events. It only does
        // so if the shared selected day still falls on today.
        showEventsByTime(mTime);
    }

    /**
     * Queries only when selectTime has the same month and day as mSelectedDay; otherwise nothing
     * changes. The query covers one Julian day (start equals end), and the result arrives later in
     * QueryHandler.onQueryComplete.
     */
    private void showEventsByTime(Time selectTime) {
        Log.d("abcd", "showEventsByTime begin");
        if (mSelectedDay.month == selectTime.month && mSelectedDay.monthDay == selectTime.monthDay) {
            String queryTime = String.format("%d-%d-%d", selectTime.year, selectTime.month, selectTime.monthDay);
            Log.d("abcd", "mini showEventsByTime,time:"+ queryTime);
            // The holiday/workday label is refreshed at once, before the event query returns.
            initHolidayOrWorkDay(mContext, selectTime);
            // The Julian day comes from UTC millis plus the zone's gmtoff, so it is the local
            // calendar day.
            int startDay = Time.getJulianDay(selectTime.toMillis(true), selectTime.gmtoff);
            int endDay = startDay;
            Log.d("abcd", "showEventsByTime, query event,startDay:" + String.valueOf(startDay) +
                    ",endDay:" + String.valueOf(endDay));
            try {
                String selection = CalendarContract.Instances.VISIBLE + "=1";
                Uri uri = buildQueryUri(startDay, endDay);
                // Runs asynchronously; mQueryHandler is created in initMonthView, which must have
                // run before this call.
                mQueryHandler.startQuery(0, null, uri, PROJECTION_INSTANCE, selection, null,
                                         INSTANCE_SORT_ORDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the Instances by-day URI with the start and end Julian days appended as path
     * segments, for example .../instances/whenbyday/2440588/2440588 for a single day.
     */
    private Uri buildQueryUri(int startDay, int endDay) {
        Uri rootUri = CalendarContract.Instances.CONTENT_BY_DAY_URI;
        Uri.Builder builder = rootUri.buildUpon();
        ContentUris.appendId(builder, startDay);
        ContentUris.appendId(builder, endDay);
        return builder.build();
    }

    /**
     * Sets up the strings used to draw the day names
     */
    protected void setUpHeader() {
        // DateUtils.getDayOfWeekString takes Calendar day numbers 1 (Sunday) to 7 (Saturday), so
        // index 0 holds Sunday's short name, upper-cased.
        mDayLabels = new String[7];
        for (int i = 1; i <= 7; i++) {
            mDayLabels[i - 1] = DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_SHORT)
                    .toUpperCase();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpHeader();
    }

    /**
     * Passes the month to the first mNumWeeks week views; monthviewList must already hold at least
     * that many, as it does after initViews.
     */
    public void setMonthWeekCurrentMonth(int month) {
        for (int i = 0; i < mNumWeeks; i++) {
            monthviewList.get(i).setmMonthViewCurrentMonth(month);
        }
    }

    public void setmMonthViewCurrentMonth(int month) {
        mMonthViewCurrentMonth = month;
    }

    /**
     * Builds the whole view tree. The query handler, adapter and list wiring must exist before
     * onResume calls showEventsByTime. mActivity must already be set by onAttach for the time zone
     * lookup.
     */
    public View initMonthView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("abcd", "initMonthView");
        // A fragment the framework recreated came through the no-argument constructor.
        if (null == mContext) {
            mContext = getActivity();
            mHomeTimeZone = Utils.getTimeZone(mContext, null);
        }
        // Inflated with a null parent, so the root's layout params from XML are not applied
        // against the container.
        View view = inflater.inflate(R.layout.mainpane, null);
        mListView = (MyListView) view.findViewById(R.id.lv);
        mListView.setDividerHeight(0);
        mDayNamesHeader = (ViewGroup) view.findViewById(R.id.month_day_names);
        mViewPager = (ViewPager) view.findViewById(R.id.vPager);
        mViewPager.setOnPageChangeListener(this);
        // The adapter gets the list so its fragments can reach it; the pager is set on the adapter
        // before setAdapter so it is available as pages are created.
        MonthViewAdapter monthViewAdapter = new MonthViewAdapter(this.getChildFragmentManager(), this.getActivity(), mListView);
        monthViewAdapter.setmViewPager(mViewPager);
        mViewPager.setAdapter(monthViewAdapter);
        Resources res = mContext.getResources();
        mHolidayTextColor = res.getColor(R.color.holiday_text_color_list);
        mWeekendOnWorkTextColor = res.getColor(R.color.weekend_work_text_color_list);
        initMiniView(view);

        // mTimeZone must be set before initLunarDay, which builds its Time in this zone.
        mTimeZone = Utils.getTimeZone(mActivity, mTZUpdater);
        mTime = new Time(mTimeZone);
        mTime.setToNow();
        mTime.normalize(true);
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.main_agenda_header_item, null);
        mWorkOROfficialHolidayTextView = (TextView) headerView.findViewById(R.id.date_description);
        mSplitline = (ImageView) headerView.findViewById(R.id.date_splitline);
        // Called before the header's date title is looked up; it only needs the description and
        // split-line views set just above.
        initHolidayOrWorkDay(mContext, mTime);
        mChineseHoliday = (TextView) headerView.findViewById(R.id.date_title);
        initLunarDay(mContext, mTime);
        // Added before setAdapter; the false flag makes the header row non-selectable, so clicks
        // on it do not reach mViewListener with a header position.
        mListView.addHeaderView(headerView, null, false);

        mListView.setmChineseHoliday(mChineseHoliday);
        mQueryHandler = new QueryHandler(mContext);
        mAdapter = new MainAgendaListAdapter(mContext, R.layout.main_agenda_list_item);
        mListView.setAdapter(mAdapter);
        mListView.setmViewPager(mViewPager);
        mListView.setmMiniMonthViewPager(mViewPagerMini);
        mListView.setOnItemClickListener(mViewListener);

        View footView = LayoutInflater.from(mContext).inflate(R.layout.main_agenda_footer_item, null);
        mListView.addFooterView(footView, null, false);

        mIsMiniView = false;
        // mIsMiniView was just forced false, so this shows the month pager and jumps it to the
        // shared selected day.
        showOrHideMiniView(mSelectedDay);
        return view;
    }

    /**
     * Converts the given time to lunar fields and shows the result in the static header view; does
     * nothing until initMonthView has assigned that view.
     */
    public void initLunarDay(Context context, Time time) {
        if (mChineseHoliday != null) {
            // Copies time into a fresh Time in mTimeZone so the caller's Time is not changed by
            // the calendar conversion.
            Time finalTime = new Time(mTimeZone);
            finalTime.set(time);
            ChineseCalendar chineseCalendar = new ChineseCalendar(context);
            chineseCalendar.setGregorian(finalTime);
            chineseCalendar.computeChineseFields();
            mChineseHoliday.setText(chineseCalendar.getAll());
        }
    }

    private void initMiniView(View view) {
        mViewPagerMini = (ViewPager) view.findViewById(R.id.vPagerMini);
        mViewPagerMini.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageSelected(int page) {
                Log.d("abcd", "mini onPageSelected begin");
                doMiniViewPagerChange(page);
                Log.d("abcd", "mini onPageSelected end");
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        MiniMonthViewAdapter adapter = new MiniMonthViewAdapter(this.getChildFragmentManager(), this.getActivity(), mListView);
        adapter.setmViewPager(mViewPagerMini);
        mViewPagerMini.setAdapter(adapter);
        // Page 2000 is the current week; calcMiniMonthPageNum counts week offsets from this same
        // base.
        mViewPagerMini.setCurrentItem(2000);
    }

    /**
     * Runs only when the adapter's static map already holds a fragment for the page; otherwise the
     * call does nothing. The fragment recomputes its time from the page number, then the title,
     * week parameters, shared month, shared selected day and lunar text are all taken from that
     * time.
     */
    private void doMiniViewPagerChange(int position) {
        Log.d("abcd", "mini doMiniViewPagerChange, pos:" + String.valueOf(position));
        if (MiniMonthViewAdapter.mMonthViewFragmentMaps.get(position) != null) {
            MiniMonthViewFragment mf = MiniMonthViewAdapter.mMonthViewFragmentMaps
                    .get(position);
            if (mf.mTempTime != null) {
                mf.calcNewTimeByPageNum(mf.mTempTime, mContext, position);
            }
            if (mCurrentDate != null) {
                mCurrentDate.setText(mf.mTempTime.year
                        + mActivity.getResources().getString(R.string.monthview_year_title)
                        + (mf.mTempTime.month + 1)
                        + mActivity.getResources().getString(R.string.monthview_month_title));
            }
            // The weeks-since-epoch number of the fragment's own day gives the week the mini pager
            // shows, unlike the month path, which uses day 1 of the month.
            int tmpJulianWeek = Utils.getWeeksSinceEpochFromJulianDay(
                    Time.getJulianDay(mf.mTempTime.toMillis(true), mf.mTempTime.gmtoff), mf.mFirstDayOfWeek);
            Log.d("abcd", "Test.java, initMiniView onPageSelected,tmpJulianWeek:" + String.valueOf(tmpJulianWeek));
            mf.setmMonthViewCurrentMonth(mf.mTempTime.month);
            mf.setMonthWeekCurrentMonth(mf.mTempTime.month);
            MiniMonthViewFragment.mMonthViewCurMonth = mf.mTempTime.month;
            mf.setParams(tmpJulianWeek);
            String res = String.format("%d-%d-%d", mf.mTempTime.year, mf.mTempTime.month, mf.mTempTime.monthDay);
            Log.d("abcd", "mini onpageSelected,time:"+ res);
            mSelectedDay.set(mf.mTempTime);
            mf.setClickedDay(mf.mTempTime, mChineseHoliday);
            String res1 = String.format("%d-%d-%d", mSelectedDay.year, mSelectedDay.month, mSelectedDay.monthDay);
            Log.d("abcd", "mini onpageSelected,mSelectedDay:" + res1);
            Log.d("abcd", "mini doMiniViewPagerChange end");
        }
    }

    /**
     * Shows one pager and hides the other, then moves the visible one to time with no animation
     * and runs its page-change logic directly.
     */
    private void showOrHideMiniView(Time time) {
        String res = String.format("%d-%d-%d", time.year, time.month, time.monthDay);
        Log.d("abcd", "showOrHideMiniView,time1:"+ res);
        if (mIsMiniView){
            mViewPagerMini.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            syncMiniMonthView(time);
        }
        else {
            mViewPagerMini.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            syncMonthView(time);
        }
        String res1 = String.format("%d-%d-%d", time.year, time.month, time.monthDay);
        Log.d("abcd", "showOrHideMiniView,time2:"+ res1);
    }

    /**
     * Utils returns -1, 0 or 1. For -1 the text is emptied and the split line hidden. For 0 or 1
     * the matching string and colour are shown with the line. Any other value leaves an empty
     * text, colour 0 (fully transparent in ARGB) and the line as it was.
     */
    public void initHolidayOrWorkDay(Context context, Time time) {
        int workDay = Utils.isWorkDayORHoliday(context, time, mHomeTimeZone);
        int color = 0;
        String workText = "";
        switch (workDay) {
            case -1:
                workText = "";
                if(mSplitline!= null){
                    mSplitline.setVisibility(View.GONE);
                }
                break;
            case 0: // holiday
                if (mWorkOROfficialHolidayTextView != null) {
                    // getResources needs the fragment attached; the text is only looked up when
                    // there is a view to show it.
                    workText = getResources().getString(R.string.official_holiday);
                }
                if (mSplitline!= null) {
                    mSplitline.setVisibility(View.VISIBLE);
                }
                color = mHolidayTextColor;
                break;
            case 1: // workday
                if (mWorkOROfficialHolidayTextView != null) {
                    workText = getResources().getString(R.string.official_workday);
                }
                if (mSplitline!= null) {
                    mSplitline.setVisibility(View.VISIBLE);
                }
                color = mWeekendOnWorkTextColor;
                break;
            default:
                break;
        }
        if (mWorkOROfficialHolidayTextView != null) {
            mWorkOROfficialHolidayTextView.setTextColor(color);
            mWorkOROfficialHolidayTextView.setText(workText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return initMonthView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the time zone lookup and title strings; onAttach runs before onCreateView,
        // which uses it.
        mActivity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("abcd", "month onPageSelected begin");
        doMonthViewPagerChange(position);
        // The second log repeats the "begin" text, so both log lines read the same.
        Log.d("abcd", "month onPageSelected begin");
    }

    /**
     * Only runs when MonthViewAdapter's static map has a fragment at this position. After the
     * fragment recalculates its time, it gets the list and layout, the month values, and week
     * parameters starting at the week of day 1 of its month.
     */
    private void doMonthViewPagerChange(int position) {
        Log.d("abcd", "month doMonthViewPagerChange,pos:" + String.valueOf(position));
        if (MonthViewAdapter.mMonthViewFragmentMaps.get(position) != null) {
            MonthViewFragment mf = MonthViewAdapter.mMonthViewFragmentMaps
                    .get(position);

            if (mf.mTempTime != null) {
                mf.calcNewTimeByPageNum(mf.mTempTime, mContext, position);
            }
            if (mCurrentDate != null) {
                mCurrentDate.setText(mf.mTempTime.year
                        + mActivity.getResources().getString(R.string.monthview_year_title)
                        + (mf.mTempTime.month + 1)
                        + mActivity.getResources().getString(R.string.monthview_month_title));
            }

            mf.setmListView(mListView);
            mf.setListViewLayout(mListView);
            mf.setmMonthViewCurrentMonth(mf.mTempTime.month);
            mf.setMonthWeekCurrentMonth(mf.mTempTime.month);
            MonthViewFragment.mMonthViewCurMonth = mf.mTempTime.month;
            // Moved to day 1 so the grid starts at the week holding the first of the month;
            // normalize(true) recomputes the other fields for the new date.
            Time firstDayTime = new Time(mf.mTempTime);
            firstDayTime.monthDay = 1;
            firstDayTime.normalize(true);
            int tmpJulianweek = Utils.getWeeksSinceEpochFromJulianDay(
                    Time.getJulianDay(firstDayTime.toMillis(true), firstDayTime.gmtoff),
                    mf.mFirstDayOfWeek);
            mf.setParams(tmpJulianweek);
            String res = String.format("%d-%d-%d", mf.mTempTime.year, mf.mTempTime.month, mf.mTempTime.monthDay);
            Log.d("abcd", "onpageSelected,time:"+ res);
            // The paged month's date becomes the shared selected day, which showEventsByTime later
            // compares against.
            mSelectedDay.set(mf.mTempTime);
            mf.setClickedDay(mf.mTempTime, mChineseHoliday);
            String res1 = String.format("%d-%d-%d", mSelectedDay.year, mSelectedDay.month, mSelectedDay.monthDay);
            Log.d("abcd", "month onpageSelected,mSelectedDay:" + res1);
            Log.d("abcd", "month doMonthViewPagerChange end");
        }
    }

    /**
     * setCurrentItem may not fire onPageSelected, for example when the page is already current, so
     * the change logic is called directly; it can run twice when the listener also fires.
     */
    private void syncMonthView(Time time) {
        Log.d("abcd", "syncMonthView begin");
        int pageNum = calcMonthPageNum(time);
        mViewPager.setCurrentItem(pageNum, false);
        doMonthViewPagerChange(pageNum);
        Log.d("abcd", "syncMonthView end");
    }

    // page 500 shows the current month
    private int calcMonthPageNum(Time time) {
        Time destTime = new Time(time);
        destTime.normalize(true);
        Time curTime = new Time(mHomeTimeZone);
        curTime.setToNow();
        curTime.normalize(true);
        return destTime.year*12 + destTime.month - (curTime.year*12 + curTime.month) + 500;

    }

    /**
     * Same pattern as syncMonthView, using week pages around 2000.
     */
    private void syncMiniMonthView(Time time){
        Log.d("abcd", "syncMiniMonthView begin");
        int pageNum = calcMiniMonthPageNum(time);
        mViewPagerMini.setCurrentItem(pageNum, false);
        doMiniViewPagerChange(pageNum);
        Log.d("abcd", "syncMiniMonthView end");
    }

    // page 2000 shows the current week
    private int calcMiniMonthPageNum(Time time){
        Time destTime = new Time(time);
        destTime.normalize(true);
        Utils.adjustToBeginningOfWeek(destTime, mFirstDayOfWeek);
        Time curTime = new Time(mHomeTimeZone);
        curTime.setToNow();
        curTime.normalize(true);
        Utils.adjustToBeginningOfWeek(curTime, mFirstDayOfWeek);
        int curJulianDay = Time.getJulianDay(curTime.toMillis(true), curTime.gmtoff);
        int destJulianDay = Time.getJulianDay(destTime.toMillis(true), destTime.gmtoff);
        // Java's % keeps the sign of the dividend. A gap of 10 gives diff 1 and mod 3, rounded to
        // 2; a gap of -10 gives -1 and mod -3, rounded to -2, that is page 1998.
        int mod = (destJulianDay - curJulianDay) % 7;
        int diff = (destJulianDay - curJulianDay)/7;
        if (diff >= 0) {
            if (mod != 0)
                diff = diff + 1;
        } else {
            if (mod != 0)
                diff = diff - 1;
        }
        int miniNum = diff + 2000;
        Log.d("abcd", "miniNum:" + String.valueOf(miniNum));
        String res = String.format("%d-%d-%d", time.year, time.month, time.monthDay);
        Log.d("abcd", "mini calcMiniMonthPageNum,time:"+ res);
        return miniNum;
    }

    public static final String ACTION_EVENTS_RELOAD = "ACTION_EVENTS_RELOAD";
    private Cursor mCursor;
    private QueryHandler mQueryHandler;
    /**
     * Column positions in PROJECTION and in the MatrixCursor built from it; the list click handler
     * and the adapter read rows by these indices.
     */
    public static final int INDEX_INSTANCE_ROW_ID = 0;
    public static final int INDEX_ROW_ID = 0;
    public static final int INDEX_TITLE = 1;
    public static final int INDEX_EVENT_LOCATION= 2;
    public static final int INDEX_DESCRIPTION = 3;
    public static final int INDEX_COLOR = 4;
    public static final int INDEX_BEGIN = 5;
    public static final int INDEX_END = 6;
    public static final int INDEX_ALL_DAY = 7;
    public static final int INDEX_CALENDAR_ID = 8;
    public static final int INDEX_CALENDAR_NAME = 9;
    public static final int INDEX_CALENDAR_TYPE = 10;
    private MainAgendaListAdapter mAdapter;
    private static final String AGENDA_SORT_ORDER = "dtstart ASC, dtend ASC, title ASC";
    /**
     * The order must match the INDEX_ constants above and the row order in buildQueryResult's
     * addRow.
     */
    private static final String[] PROJECTION = new String[] {
        CalendarContract.Events._ID,
        CalendarContract.Events.TITLE,
        CalendarContract.Events.EVENT_LOCATION,
        CalendarContract.Events.DESCRIPTION,
        CalendarContract.Events.CALENDAR_COLOR,
        CalendarContract.Events.DTSTART,
        CalendarContract.Events.DTEND,
        CalendarContract.Events.ALL_DAY,
        CalendarContract.Events.CALENDAR_ID,
        CalendarContract.Events.CALENDAR_DISPLAY_NAME,
        CalendarContract.Events.ACCOUNT_TYPE,
    };

    /**
     * Column positions in PROJECTION_INSTANCE, used when reading the first, instance query.
     */
    public static final int INDEX_TINSTANCE_ROW_ID = 0;
    public static final int INDEX_TINSTANCE_EVENT_ID = 1;
    public static final int INDEX_TINSTANCE_BEGIN = 2;
    public static final int INDEX_TINSTANCE_END = 3;
    private static final String INSTANCE_SORT_ORDER = "begin ASC, end ASC";
    /**
     * Keyed by event id and filled from the instance query. A recurring event with several
     * instances that day keeps only the last one put, which is the latest begin given the
     * begin-ascending sort.
     */
    private HashMap<Long, Long> mStartLists = new HashMap<Long, Long>();
    private HashMap<Long, Long> mEndLists = new HashMap<Long, Long>();

    /**
     * Receives the Instances query started by showEventsByTime and turns its rows into the cursor
     * shown by the list adapter.
     */
    private class QueryHandler extends AsyncQueryService {
        private StringBuilder mSb = new StringBuilder(100);
        /**
         * Shadows the fragment's mContext; the Events and Calendars queries in buildQueryResult
         * run through this copy.
         */
        private Context mContext;

        public QueryHandler(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The builder and both maps are cleared first so that ids from an earlier query do not
            // leak into this result. Any exception is printed, and the list is then emptied rather
            // than left showing the previous day's events.
            try {
                mSb.setLength(0);
                mStartLists.clear();
                mEndLists.clear();
                mCursor = buildQueryResult(cursor);
                mAdapter.changeCursor(mCursor);
                mAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
                mAdapter.changeCursor(null);
            }
        }

        /**
         * Closes the instance cursor after collecting ids and times, then queries Events for those
         * ids. Each row uses the instance start, and the event's DTEND unless it is 0, when the
         * instance end is used. Returns null for a null cursor, and an empty MatrixCursor when no
         * ids were found.
         */
        private Cursor buildQueryResult(Cursor cursor) {
            if (cursor == null) {
                Log.i("abcd", "buildQueryResult, cursor == null");
                return cursor;
            }
            Log.d("abcd", "buildQueryResult query end,cursor.getCount:"+ String.valueOf(cursor.getCount()));
            while (cursor.moveToNext()) {
                // Builds "id,id,...,"; the trailing comma is removed below before it goes into the
                // IN clause. A repeated id is harmless, since IN matches each event once.
                mSb.append(cursor.getInt(INDEX_TINSTANCE_EVENT_ID)).append(",");
                mStartLists.put(cursor.getLong(INDEX_TINSTANCE_EVENT_ID), cursor.getLong(INDEX_TINSTANCE_BEGIN));
                mEndLists.put(cursor.getLong(INDEX_TINSTANCE_EVENT_ID), cursor.getLong(INDEX_TINSTANCE_END));
            }
            cursor.close();
            MatrixCursor result = new MatrixCursor(PROJECTION);
            if (mSb.length() != 0) {
                mSb.setLength(mSb.length() - 1);
                Log.d("abcd","mSb:"+mSb.toString());
                String selection = "_id in (" + mSb.toString() + ")";
                Cursor eventCursor = mContext.getContentResolver().query(
                        CalendarContract.Events.CONTENT_URI, PROJECTION, selection,
                        null, AGENDA_SORT_ORDER);
                Log.d("abcd", "buildQueryResult query end,eventCursor.getCount:"+ String.valueOf(eventCursor.getCount()));
                while (eventCursor.moveToNext()) {
                    long eventId = eventCursor.getLong(INDEX_ROW_ID);
                    long endTime = eventCursor.getLong(INDEX_END);
                    long startTime = mStartLists.get(eventId);
                    // DTEND is 0 when the event has none stored (recurring events use a duration
                    // instead), so the instance end fills it in.
                    if (endTime == 0) {
                        endTime = mEndLists.get(eventId);
                    }
                    String accountType = "";
                    String accountDispName = "";
                    try{
                        // One extra Calendars query per event row. A SQLiteException leaves
                        // account type and display name as empty strings instead of dropping the
                        // row.
                        Cursor accountTypeCursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                                 null, CalendarContract.Calendars._ID + " = ?",
                                 new String[]{String.valueOf(eventCursor.getInt(INDEX_CALENDAR_ID))}, null);
                        if (accountTypeCursor != null && accountTypeCursor.getCount() > 0) {
                            accountTypeCursor.moveToFirst();
                            accountType = accountTypeCursor.getString(accountTypeCursor
                                    .getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE));
                            accountDispName = accountTypeCursor.getString(accountTypeCursor
                                    .getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                        }
                        if (accountTypeCursor != null) {
                            accountTypeCursor.close();
                        }

                    } catch (SQLiteException e){
                    }

                    result.addRow(new Object[] { eventId,
                            eventCursor.getString(INDEX_TITLE),
                            eventCursor.getString(INDEX_EVENT_LOCATION),
                            eventCursor.getString(INDEX_DESCRIPTION),
                            eventCursor.getInt(INDEX_COLOR),
                            startTime,
                            endTime,
                            eventCursor.getInt(INDEX_ALL_DAY),
                            eventCursor.getInt(INDEX_CALENDAR_ID),
                            accountDispName,
                            accountType
                    });
                }
                eventCursor.close();
            }
            return result;
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        }
    }

    @Override
    public long getSupportedEventTypes() {
        // Each eventType handleEvent compares against (32, 8192 and 16384) is a single bit of this
        // mask.
        return 24736L;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        // For this type the events are shown for event.startTime. showEventsByTime only queries
        // when that day matches the shared selected day.
        if (event.eventType == 8192L) {
            showEventsByTime(event.startTime);
        } else if (event.eventType == 32L && event.viewType != 7
                                             && event.viewType != 3) {
            // Bit 1 of extraLong becomes ignoreTime and bit 8 becomes animateToday when passed to
            // goTo.
            goTo(event.selectedTime, (event.extraLong & 1L) != 0,
                    (event.extraLong & 8L) != 0);
        } else if (event.eventType == 32L
                && event.viewType == 4) {
            goTo(event.selectedTime, (event.extraLong & 1L) != 0,
                    (event.extraLong & 8L) != 0);
        } else if (event.eventType == 32L && event.viewType == 3) {
        } else if (event.eventType == 32L && event.viewType == 2) {
        } else if (event.eventType == 16384L) {
            // Re-applies the current pager mode to the shared selected day, moving whichever pager
            // mIsMiniView selects to it.
            String res = String.format("%d-%d-%d", mSelectedDay.year, mSelectedDay.month, mSelectedDay.monthDay);
            Log.d("abcd", "mini onpageSelected,time:"+ res);
            showOrHideMiniView(mSelectedDay);
        }
    }

    /**
     * Sets the shared selected day to goToTime and syncs whichever pager is showing. It does
     * nothing before initMonthView has created mViewPager. Any exception from the sync is printed
     * and ignored.
     */
    private void goTo(Time goToTime, boolean ignoreTime, boolean animateToday) {
        Time now = new Time(mHomeTimeZone);
        now.setToNow();
        if (mViewPager != null) {
            mSelectedDay.monthDay = goToTime.monthDay;
            try {
                // Copies the fields; mSelectedDay stays this class's own Time.
                mSelectedDay.set(goToTime);
                if (mIsMiniView) {
                    syncMiniMonthView(goToTime);
                } else {
                    syncMonthView(goToTime);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void eventsChanged() {
    }

}
