/*
 * Shows a swipeable month grid and a week-row mini grid, plus an agenda list for the selected day.
 * A target time is turned into a page number by calcMonthPageNum or calcMiniMonthPageNum. The
 * pager jumps to that page, and doMonthViewPagerChange or doMiniViewPagerChange then takes that
 * page's fragment from its adapter's static map, updates the title and copies the page's time into
 * the static mSelectedDay. showEventsByTime queries one day of instances in the background, and
 * QueryHandler joins them with their events into the list's cursor. onAttach, onCreate and
 * onActivityCreated must run before onCreateView and onResume, because those read mActivity,
 * mContentResolver and mDayLabels.
 */
package cn.dradaria.secondtabtest;

import android.app.Activity;
import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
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
import android.widget.RelativeLayout;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Receives controller events through handleEvent and keeps both pagers, the title TextView and the
 * static mSelectedDay in step with the chosen date.
 */
public class MonthScroll extends Fragment implements CalendarController.EventHandler {

	/**
	 * Orders rows of the Events query in buildQueryResult; INSTANCE_SORT_ORDER orders the
	 * Instances query started by showEventsByTime.
	 */
	private static final String AGENDA_SORT_ORDER = "dtstart ASC, dtend ASC, title ASC";
	private static final String INSTANCE_SORT_ORDER = "begin ASC, end ASC";
	private static final int MIN_YEAR = 1970;
	public static final String ACTION_EVENTS_RELOAD = "ACTION_EVENTS_RELOAD";
	/**
	 * Column positions within PROJECTION, and so within each row that buildQueryResult adds to its
	 * MatrixCursor; the item click listener reads INDEX_ROW_ID, INDEX_BEGIN and INDEX_END from
	 * those rows.
	 */
	public static final int INDEX_ROW_ID = 0;
	public static final int INDEX_TITLE = 1;
	public static final int INDEX_EVENT_LOCATION = 2;
	public static final int INDEX_DESCRIPTION = 3;
	public static final int INDEX_COLOR = 4;
	public static final int INDEX_BEGIN = 5;
	public static final int INDEX_END = 6;
	public static final int INDEX_ALL_DAY = 7;
	public static final int INDEX_CALENDAR_ID = 8;
	public static final int INDEX_CALENDAR_NAME = 9;
	public static final int INDEX_CALENDAR_TYPE = 10;
	/**
	 * Column positions within PROJECTION_INSTANCE; the instance loop in buildQueryResult reads the
	 * event id, begin and end through the TINSTANCE constants.
	 */
	public static final int INDEX_INSTANCE_ROW_ID = 0;
	public static final int INDEX_TINSTANCE_EVENT_ID = 1;
	public static final int INDEX_TINSTANCE_BEGIN = 2;
	public static final int INDEX_TINSTANCE_END = 3;
	/**
	 * Column order must match the INDEX_INSTANCE_* and INDEX_TINSTANCE_* constants.
	 */
	private static final String[] PROJECTION_INSTANCE = { Instances._ID,
			Instances.EVENT_ID, Instances.BEGIN, Instances.END };
	/**
	 * Serves both as the Events query projection and as the MatrixCursor column names, so the
	 * values passed to addRow in buildQueryResult must follow this order.
	 */
	private static final String[] PROJECTION = new String[] { Events._ID,
			Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION,
			Calendars.CALENDAR_COLOR, Events.DTSTART, Events.DTEND,
			Events.ALL_DAY, Events.CALENDAR_ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.ACCOUNT_TYPE };

	protected static int DEFAULT_MONTH_FOCUS = 0;
	public static boolean mIsMiniView = false;
	public static Time selTime;
	protected static int DEFAULT_DAYS_PER_WEEK = 7;
	public static TextView mCurrentDate;
	public static int mMonthViewCurMonth;
	public static TextView mChineseHoliday;

	protected Time mTempTime;
	protected String mHomeTimeZone;
	protected int mFirstDayOfWeek;
	protected int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
	protected boolean mShowWeekNumber;
	protected int mDaysPerWeek = DEFAULT_DAYS_PER_WEEK;
	protected int mSaturdayColor, mSundayColor;
	protected int mDayNameColor;
	public static int mNumWeeks = 5;
	protected int mFirstJulianDay;
	protected int mFocusMonth = DEFAULT_MONTH_FOCUS;
	RelativeLayout mDayNamesHeader;
	protected String[] mDayLabels;
	protected Time mToday;
	protected int mSelectedWeek;
	/**
	 * Static and shared with other classes; the static block sets it to now, and the constructor,
	 * goTo and both page-change methods overwrite its fields in place.
	 */
	public static Time mSelectedDay = new Time();

	private RelativeLayout mBottomPanel;
	private RelativeLayout mBottomPanelSon;
	private Activity mActivity;
	private float mHeight;
	private String mTimeZone;
	private Time mTime;
	private ViewGroup topView1, topView2, topView3, topView4, topView5;
	private List<View> mTopViews = new ArrayList<View>();
	private MyPagerAdapter mPagerAdapter, mOtherPagerAdapter;
	private ExPandViewPager mExpanTopViewPager;
	private OtherViewPager mOtherTopViewPager;
	private LayoutInflater mLayoutInflater;
	private MyListView mListView;
	private ParentRelativeLayout mParentLayout;
	private TextView mWorkOROfficialHolidayTextView;
	private ImageView mSplitline;
	public Time start;
	private Context mContext;
	private ContentResolver mContentResolver;
	private Cursor mCursor;
	private MainAgendaListAdapter mAdapter;
	private QueryHandler mQueryHandler;
	private String mLanguage;
	/**
	 * Set by the constructor argument or by handleEvent; the next month-page selection clears it
	 * and places the bottom panel directly instead of running a bounce animation.
	 */
	private boolean isGoTo;

	private int mMonthViewCurrentMonth;

	static {

		// Gives mSelectedDay a value as soon as the class loads, so it is set even before any
		// instance is constructed.
		mSelectedDay.setToNow();

	}

	/**
	 * Framework-style constructor that leaves the context fields unset; initMonthView falls back
	 * to getActivity for mContext, and initHolidayOrWorkDay fills mHomeTimeZone when it is null.
	 */
	public MonthScroll() {

	}

	/**
	 * Reads week preferences and the home time zone from the given context, resets the shared
	 * selection, and remembers whether the first page change comes from a jump to destTime.
	 */
	public MonthScroll(Context context,
			TextView currentDate, Time destTime, boolean isGoTo) {
		this.mContext = context;
		this.isGoTo = isGoTo;
		// Passes mTimezoneUpdater so that, whenever it runs, it re-reads the zone into mTempTime.
		mTempTime = new Time(Utils.getTimeZone(mContext, this.mTimezoneUpdater));

		mFirstDayOfWeek = Utils.getFirstDayOfWeek(mContext);
		mShowWeekNumber = Utils.getShowWeekNumber(mContext);
		mHomeTimeZone = Utils.getTimeZone(mContext, null);
		mOrientation = mContext.getResources().getConfiguration().orientation;

		selTime = new Time(mHomeTimeZone);
		selTime.setToNow();
		// Initialize the seconds/minute/hour fields.
		mToday = new Time(mHomeTimeZone);
		mToday.setToNow();

		// The else branch only re-tags the zone, so the wall-clock fields stay the same and no
		// instant conversion happens.
		if (mSelectedDay == null) {
			mSelectedDay = new Time(mHomeTimeZone);
			mSelectedDay.set(mToday);
		} else {
			mSelectedDay.timezone = mHomeTimeZone;
		}

		// Copies destTime's fields into the shared Time, then normalize(true) recomputes the
		// derived fields while ignoring DST.
		if (destTime != null && mSelectedDay != null) {

			mSelectedDay.set(destTime);
		}
		mSelectedDay.normalize(true);

		start = new Time(mHomeTimeZone);
		start.setToNow();

		mCurrentDate = currentDate;
		mMonthViewCurMonth = start.month;

		// Starts in the expanded month view, so the later showOrHideMiniView call syncs the month
		// pager rather than the mini pager.
		mIsMiniView = false;

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onPause and showEventsByTime use this resolver, so they depend on onCreate having run
		// first.
		mContentResolver = getActivity().getContentResolver();
		// updateHeader compares this with "zh" to decide whether to shorten the day labels.
		mLanguage = getResources().getConfiguration().locale.getLanguage();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initMonthView(inflater, container, savedInstanceState);
	}

	public View initMonthView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mActivity comes from onAttach, which runs before onCreateView; mTZUpdater re-reads the
		// zone into mTimeZone when it runs.
		mTimeZone = Utils.getTimeZone(mActivity, mTZUpdater);
		mTime = new Time(mTimeZone);
		mTime.setToNow();
		mTime.normalize(true);

		View v = inflater.inflate(R.layout.activity_main, null);
		mParentLayout = (ParentRelativeLayout) v
				.findViewById(R.id.parent_layout_panel);
		mExpanTopViewPager = (ExPandViewPager) v
				.findViewById(R.id.expan_top_view_pager);
		mOtherTopViewPager = (OtherViewPager) v
				.findViewById(R.id.other_top_view_pager);
		mDayNamesHeader = (RelativeLayout) v.findViewById(R.id.month_day_names);
		mBottomPanel = (RelativeLayout) v.findViewById(R.id.view_bottom_panel);
		mBottomPanelSon = (RelativeLayout) v
				.findViewById(R.id.view_bottom_layout_page);

		// mContext is null when the fragment was built with the no-argument constructor.
		if (null == mContext) {
			mContext = getActivity();
		}
		mLayoutInflater = LayoutInflater.from(mContext);
		mListView = (MyListView) v.findViewById(R.id.list_view);
		mListView.setDividerHeight(0);

		// The header shows the holiday/workday note and the lunar date. It is added with
		// isSelectable false before setAdapter, which ListView requires on older platforms, so
		// clicks on it give no cursor.
		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.main_agenda_header_item, null);
		mWorkOROfficialHolidayTextView = (TextView) headerView
				.findViewById(R.id.date_description);
		mSplitline = (ImageView) headerView.findViewById(R.id.date_splitline);
		mChineseHoliday = (TextView) headerView.findViewById(R.id.date_title);
		// Fills the header for the current time read above; the pager sync at the end of this
		// method then refreshes it for the selected day.
		initHolidayOrWorkDay(mContext, mTime);
		mListView.addHeaderView(headerView, null, false);
		mListView.setmChineseHoliday(mChineseHoliday);
		initLunarDay(mContext, mTime);

		mAdapter = new MainAgendaListAdapter(mContext,
				R.layout.main_agenda_list_item);
		mListView.setAdapter(mAdapter);

		LayoutInflater.from(mContext).inflate(
				R.layout.main_agenda_footer_item, null);
		mListView.setOnItemClickListener(mViewListener);

		mQueryHandler = new QueryHandler(mContext);

		// The five pages alternate between two layouts; init wires the row click handlers on each
		// one.
		topView1 = (ViewGroup) mLayoutInflater.inflate(R.layout.view_twow,
				null);
		topView2 = (ViewGroup) mLayoutInflater.inflate(R.layout.view_two, null);
		topView3 = (ViewGroup) mLayoutInflater.inflate(R.layout.view_twow,
				null);
		topView4 = (ViewGroup) mLayoutInflater.inflate(R.layout.view_two, null);
		topView5 = (ViewGroup) mLayoutInflater.inflate(R.layout.view_twow,
				null);
		this.init(topView1);
		this.init(topView2);
		this.init(topView3);
		this.init(topView4);
		this.init(topView5);
		mTopViews.add(topView1);
		mTopViews.add(topView2);
		mTopViews.add(topView3);
		mTopViews.add(topView4);
		mTopViews.add(topView5);

		List<View> otherViews = new ArrayList<View>();
		ViewGroup otherView1 = (ViewGroup) mLayoutInflater.inflate(
				R.layout.other_view_one, null);
		ViewGroup otherView2 = (ViewGroup) mLayoutInflater.inflate(
				R.layout.other_view_two, null);
		ViewGroup otherView3 = (ViewGroup) mLayoutInflater.inflate(
				R.layout.other_view_one, null);
		ViewGroup otherView4 = (ViewGroup) mLayoutInflater.inflate(
				R.layout.other_view_two, null);
		ViewGroup otherView5 = (ViewGroup) mLayoutInflater.inflate(
				R.layout.other_view_one, null);
		otherViews.add(otherView1);
		otherViews.add(otherView2);
		otherViews.add(otherView3);
		otherViews.add(otherView4);
		otherViews.add(otherView5);
		mPagerAdapter = new MyPagerAdapter(mTopViews);

		// MonthViewAdapter builds MonthViewFragment pages through the child fragment manager and
		// registers them by position in the static map that doMonthViewPagerChange reads.
		MonthViewAdapter monthViewAdapter = new MonthViewAdapter(
				getChildFragmentManager(), this.getActivity(), mListView,
				mParentLayout);
		monthViewAdapter.setmViewPager(mExpanTopViewPager);
		mExpanTopViewPager.setAdapter(monthViewAdapter);

		mExpanTopViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					// Starts at MIDDLE_POSITION, the page calcMonthPageNum gives for the current
					// month, and is reset to the current page at each drag start.
					private int mPosition = MonthViewAdapter.MIDDLE_POSITION;

					@Override
					public void onPageSelected(int position) {
						Log.d("abcd", "onPageSelected begin");
						// Updates the title, the shared selected day and the fragment's parameters
						// before any animation starts.
						doMonthViewPagerChange(position);

						Log.d("tracer10", "position:" + position
								+ ",mPosition:" + mPosition);
						// A programmatic jump places the bottom panel below the grid by row count.
						// For example, a selected month spanning five week rows gives
						// SCROLLER_5LINE_HEIGHT; any row count other than 4, 5 or 6 leaves the
						// translation at 0.
						if (isGoTo) {
							isGoTo = false;

							int lineNum = Utils.getWeekNumsOfMonth(
									mSelectedDay,
									Utils.getFirstDayOfWeek(mContext));
							float bottomTranslationDis = 0;
							if (lineNum == 4) {
								bottomTranslationDis = ExPandViewPager.SCROLLER_4LINE_HEIGHT;
							} else if (lineNum == 5) {
								bottomTranslationDis = ExPandViewPager.SCROLLER_5LINE_HEIGHT;
							} else if (lineNum == 6) {
								bottomTranslationDis = ExPandViewPager.SCROLLER_6LINE_HEIGHT;
							}
							mParentLayout.getmBottomPanel().setTranslationY(
									bottomTranslationDis);
						} else {

							// Compares against the page recorded at drag start to choose the
							// bounce direction; landing back on that page bounces to the current
							// layout.
							if (mPosition < position)// 右滑到下个月
								mExpanTopViewPager.bounceToNext();
							if (mPosition > position) {
								// 左滑到上个月
								mExpanTopViewPager.bounceToPre();
							}
							if (position == mPosition) {
								Log.d("tracer10", "mExpanTopViewPager.height:"
										+ mExpanTopViewPager.getTranslationY());
								mExpanTopViewPager.bounceToCurr();
							}
						}

					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

						// A drag stops any running bounce and records the start page. If the pager
						// settles back on the start page, it bounces to the current layout.
						if (state == ViewPager.SCROLL_STATE_DRAGGING) {
							mExpanTopViewPager.cancelAnim();
							mPosition = mExpanTopViewPager.getCurrentItem();
						}
						if (state == ViewPager.SCROLL_STATE_SETTLING
								&& mExpanTopViewPager.getCurrentItem() == mPosition)
							mExpanTopViewPager.bounceToCurr();

					}
				});
		// Builds the mini pager, whose pages are looked up by position in MiniMonthViewAdapter's
		// static map.
		MiniMonthViewAdapter miniMonthViewAdapter = new MiniMonthViewAdapter(
				getChildFragmentManager(), this.getActivity(), mListView);
		miniMonthViewAdapter.setmViewPager(mOtherTopViewPager);

		mOtherTopViewPager.setAdapter(miniMonthViewAdapter);
		// MIDDLE_POSITION is the page calcMiniMonthPageNum gives for the current week; this call
		// runs before the listener is set, so it triggers no page-change handling.
		mOtherTopViewPager.setCurrentItem(MiniMonthViewAdapter.MIDDLE_POSITION);
		mOtherTopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Stays 0 until the first drag, so a programmatic jump to any later page takes the
			// bounceTo branch.
			private int mPosition = 0;

			@Override
			public void onPageSelected(int position) {

				Log.d("abcd", "mini onPageSelected begin");
				doMiniViewPagerChange(position);
				Log.d("abcd", "mini onPageSelected end");
				// Both directions call the same bounceTo; only settling back on the drag-start
				// page calls bounceBack.
				if (mPosition < position)// 右滑到下个月
					mOtherTopViewPager.bounceTo();
				if (mPosition > position) {
					// 左滑到上个月
					mOtherTopViewPager.bounceTo();
				}
				if (position == mPosition) {
					mOtherTopViewPager.bounceBack();
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					mOtherTopViewPager.resetTranslationX();
					mPosition = mOtherTopViewPager.getCurrentItem();
				}
				if (state == ViewPager.SCROLL_STATE_SETTLING
						&& mOtherTopViewPager.getCurrentItem() == mPosition)
					mOtherTopViewPager.bounceBack();

			}
		});

		Log.d("tracer20",
				"366 MonthScrolll,MonthScroll.mSelectedDay.month:"
						+ mSelectedDay.month
						+ ",MonthScroll.mSelectedDay.monthday:"
						+ mSelectedDay.monthDay);

		// Both pagers receive the agenda panels so their animations can move the list along with
		// the grid.
		mExpanTopViewPager.setBottomPanel(mBottomPanel, mBottomPanelSon);
		mOtherTopViewPager.setBottomPanel(mBottomPanelSon);

		mIsMiniView = false;
		// mIsMiniView was just cleared, so this jumps the month pager to the page of the shared
		// selected day and applies that page.
		showOrHideMiniView(mSelectedDay);
		return v;
	}

	/**
	 * Copies the time into mTimeZone so the caller's Time is untouched. The ChineseCalendar then
	 * converts it, and its combined text is written to the static header TextView, which stays
	 * null until initMonthView has run.
	 */
	public void initLunarDay(Context context, Time time) {

		if (mChineseHoliday != null) {
			Time tempTime = new Time(mTimeZone);
			tempTime.set(time);
			ChineseCalendar chineseCalendar = new ChineseCalendar(context);
			chineseCalendar.setGregorian(tempTime);
			chineseCalendar.computeChineseFields();
			mChineseHoliday.setText(chineseCalendar.getAll());
		}
	}

	/**
	 * Utils returns a code: -1 clears the text and hides the split line, 0 shows the
	 * official-holiday string, and 1 shows the official-workday string. Any other code leaves the
	 * text empty and the split line unchanged. The isAdded check avoids getResources on a detached
	 * fragment; in that case the text stays empty.
	 */
	public void initHolidayOrWorkDay(Context context, Time time) {
		if (mHomeTimeZone == null) {
			mHomeTimeZone = Utils.getTimeZone(context, null);
		}
		int isHolidayOrWorkday = Utils.isWorkDayORHoliday(context, time,
				mHomeTimeZone);

		String workOROfficialHolidayText = "";
		switch (isHolidayOrWorkday) {
		case -1:
			workOROfficialHolidayText = "";
			if (mSplitline != null) {
				mSplitline.setVisibility(View.GONE);
			}
			break;
		case 0:
			if (mWorkOROfficialHolidayTextView != null && this.isAdded()) {
				workOROfficialHolidayText = this.getResources().getString(
						R.string.official_holiday);
			}
			if (mSplitline != null) {
				mSplitline.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			if (mWorkOROfficialHolidayTextView != null && this.isAdded()) {
				workOROfficialHolidayText = this.getResources().getString(
						R.string.official_workday);
			}
			if (mSplitline != null) {
				mSplitline.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;

		}
		if (mWorkOROfficialHolidayTextView != null) {
			mWorkOROfficialHolidayTextView.setText(workOROfficialHolidayText);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initMonthView, doResumeUpdates and both page-change methods read resources and
		// preferences through mActivity.
		this.mActivity = activity;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills mDayLabels, which updateHeader reads during onResume, so this must run first.
		setUpHeader();
	}

	@Override
	public void onResume() {
		super.onResume();
		doResumeUpdates();

		// Loads the agenda only if mTime still matches the selected day's month and day; otherwise
		// showEventsByTime returns at once.
		showEventsByTime(mTime);
		Log.d("tracer", "mTime:" + mTime.month + ",monthday:" + mTime.monthDay);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops reloads while paused; showEventsByTime registers the observer again on the next
		// query.
		mContentResolver.unregisterContentObserver(mObserver);
	}

	@Override
	public long getSupportedEventTypes() {

		return 24736L;
	}

	@Override
	public void handleEvent(CalendarController.EventInfo event) {
		Log.v("probe", "handleEvent" + event);
		if (event.eventType == 8192L) {
			Log.v("probe", "handleEvent11111111");
			showEventsByTime(event.startTime);
		} else if (event.eventType == 32L
				&& event.viewType != 7
				&& event.viewType != 3) {
			Log.v("probe", "handleEvent222222222");
			isGoTo = true;
			goTo(event.selectedTime, (event.extraLong & 1L) != 0,
					(event.extraLong & 8L) != 0);
		} else if (event.eventType == 32L
				&& event.viewType == 4) {
			Log.v("probe", "handleEvent333333333");
			goTo(event.selectedTime, (event.extraLong & 1L) != 0,
					(event.extraLong & 8L) != 0);
		} else if (event.eventType == 32L
				&& event.viewType == 3) {
			Log.v("probe", "handleEvent444444444");
		} else if (event.eventType == 32L
				&& event.viewType == 2) {
			Log.v("probe", "handleEvent5555555555");
		} else if (event.eventType == 16384L) {
			Log.v("probe", "handleEvent6666666666");
			showOrHideMiniView(event.startTime);
			Log.d("tracer", "mini onpageSelected,time:" + mSelectedDay.monthDay
					+ ",month:" + mSelectedDay.month);
			Log.d("tracer", "mini event.starttime,time:"
					+ event.startTime.monthDay + ",month:"
					+ event.startTime.month);
		}
	}

	/**
	 * Chooses the pager from the static mIsMiniView; only the chosen pager is moved.
	 */
	private void showOrHideMiniView(Time time) {

		Log.d("tracer20", "showOrHideMiniView,time1:" + time);
		if (mIsMiniView) {

			syncMiniMonthView(time);
		} else {

			syncMonthView(time);

		}
		String timeString = String.format("%d-%d-%d", time.year, time.month,
				time.monthDay);
		Log.d("abcd", "showOrHideMiniView,time2:" + timeString);
	}

	/**
	 * Does nothing until the view exists. mSelectedDay is overwritten before the sync, and any
	 * exception from the sync is printed and swallowed, so the selection can change even when the
	 * pager does not.
	 */
	private void goTo(Time goToTime, boolean ignoreTime, boolean animateToday) {
		Time now = new Time(mHomeTimeZone);
		now.setToNow();

		if (mExpanTopViewPager != null) {
			mSelectedDay.monthDay = goToTime.monthDay;

			try {
				// Copies the fields; mSelectedDay stays this class's own Time.
				mSelectedDay.set(goToTime);

				if (MonthScroll.mIsMiniView) {
					syncMiniMonthView(goToTime);
				} else {
					syncMonthView(goToTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Jumps without smooth scrolling, then applies the page directly, because setCurrentItem to
	 * the page already shown does not fire onPageSelected.
	 */
	private void syncMiniMonthView(Time goToTime) {
		Log.d("abcd", "syncMiniMonthView begin");
		int miniViewPageNum = calcMiniMonthPageNum(goToTime);
		mOtherTopViewPager.setCurrentItem(miniViewPageNum, false);
		doMiniViewPagerChange(miniViewPageNum);

		Log.d("abcd", "syncMiniMonthView end");
	}

	/**
	 * Same jump-then-apply order as syncMiniMonthView, for the month pager.
	 */
	private void syncMonthView(Time goToTime) {
		Log.d("abcd", "syncMonthView begin");
		int monthViewPageNum = calcMonthPageNum(goToTime);
		if (mExpanTopViewPager != null) {
			mExpanTopViewPager.setCurrentItem(monthViewPageNum, false);
		}
		doMonthViewPagerChange(monthViewPageNum);
		Log.d("abcd", "syncMonthView end");
	}

	/**
	 * Does nothing when no fragment is registered for the position yet. Otherwise it recomputes
	 * the fragment's time from the page number and writes the title as year, year label, month + 1
	 * and month label, so month index 2 shows 3. It then copies that time into selTime and
	 * mSelectedDay.
	 */
	private void doMonthViewPagerChange(int position) {
		Log.d("abcd",
				"month doMonthViewPagerChange,pos:" + String.valueOf(position));
		if (MonthViewAdapter.mMonthViewFragmentMaps.get(position) != null) {
			MonthViewFragment mf = MonthViewAdapter.mMonthViewFragmentMaps
					.get(position);

			if (mf.mTempTime != null)
				mf.calcNewTimeByPageNum(mf.mTempTime, mContext, position);
			if (mCurrentDate != null) {
				mCurrentDate.setText(mf.mTempTime.year
						+ mActivity.getResources().getString(
								R.string.monthview_year_title)
						+ (mf.mTempTime.month + 1)
						+ mActivity.getResources().getString(
								R.string.monthview_month_title));
				MonthScroll.selTime.set(mf.mTempTime);
				Log.d("tracer9", "mf.mTempTime:" + mf.mTempTime.month);
			}
			mf.setmListView(mListView);
			mf.setListViewLayout(mListView);
			mf.setmMonthViewCurrentMonth(mf.mTempTime.month);
			mf.setMonthWeekCurrentMonth(mf.mTempTime.month);
			MonthViewFragment.mMonthViewCurMonth = mf.mTempTime.month;
			// Moves to day 1 of the page's month, so a time on day 17 becomes day 1, and turns
			// that into weeks since the epoch for the fragment's first day of week.
			Time firstDayTime = new Time(mf.mTempTime);
			firstDayTime.monthDay = 1;
			firstDayTime.normalize(true);
			int tmpJulianweek = Utils.getWeeksSinceEpochFromJulianDay(
					Time.getJulianDay(firstDayTime.toMillis(true),
							firstDayTime.gmtoff), mf.mFirstDayOfWeek);
			mf.setParams(tmpJulianweek);

			String time = String.format("%d-%d-%d", mf.mTempTime.year,
					mf.mTempTime.month, mf.mTempTime.monthDay);
			Log.d("abcd", "onpageSelected,time:" + time);
			mSelectedDay.set(mf.mTempTime);
			mf.setClickedDay(mf.mTempTime, mChineseHoliday);
			time = String.format("%d-%d-%d", mSelectedDay.year,
					mSelectedDay.month, mSelectedDay.monthDay);
			Log.d("abcd", "month onpageSelected,mSelectedDay:" + time);
			Log.d("abcd", "month doMonthViewPagerChange end");
		}

	}

	/**
	 * Counts whole months from now and offsets them from MIDDLE_POSITION. For example, a target in
	 * month 1 of year Y+1, seen from month 10 of year Y, gives (Y+1)*12+1 - (Y*12+10) = 3, so the
	 * page is MIDDLE_POSITION + 3.
	 */
	private int calcMonthPageNum(Time goToTime) {
		Time destTime = new Time(goToTime);
		destTime.normalize(true);

		Time curTime = new Time(mHomeTimeZone);
		curTime.setToNow();
		curTime.normalize(true);

		return destTime.year * 12 + destTime.month - (curTime.year * 12 + curTime.month)
				+ MonthViewAdapter.MIDDLE_POSITION;
	}

	/**
	 * Mirrors doMonthViewPagerChange for week pages. The week index is taken from the page time
	 * itself rather than from the first of its month, and the title is updated without touching
	 * selTime.
	 */
	private void doMiniViewPagerChange(int position) {
		Log.d("abcd", "mini doMiniViewPagerChange, pos:"
				+ String.valueOf(position));
		if (MiniMonthViewAdapter.mMonthViewFragmentMaps.get(position) != null) {
			MiniMonthViewFragment mf = MiniMonthViewAdapter.mMonthViewFragmentMaps
					.get(position);
			if (mf.mTempTime != null)
				mf.calcNewTimeByPageNum(mf.mTempTime, mContext, position);
			if (mCurrentDate != null) {
				Log.v("probe", "mini time ==" + mf.mTempTime.year
						+ mActivity.getResources().getString(R.string.monthview_year_title)
						+ (mf.mTempTime.month + 1)
						+ mActivity.getResources().getString(R.string.monthview_month_title));
				mCurrentDate.setText(mf.mTempTime.year
						+ mActivity.getResources().getString(
								R.string.monthview_year_title)
						+ (mf.mTempTime.month + 1)
						+ mActivity.getResources().getString(
								R.string.monthview_month_title));
			}
			int tmpJulianWeek = Utils.getWeeksSinceEpochFromJulianDay(
					Time.getJulianDay(mf.mTempTime.toMillis(true),
							mf.mTempTime.gmtoff), mf.mFirstDayOfWeek);
			Log.d("abcd",
					"Test.java, initMiniView onPageSelected,tmpJulianWeek:"
							+ String.valueOf(tmpJulianWeek));
			mf.setmMonthViewCurrentMonth(mf.mTempTime.month);
			mf.setMonthWeekCurrentMonth(mf.mTempTime.month);
			MiniMonthViewFragment.mMonthViewCurMonth = mf.mTempTime.month;
			mf.setParams(tmpJulianWeek);

			String time = String.format("%d-%d-%d", mf.mTempTime.year,
					mf.mTempTime.month, mf.mTempTime.monthDay);
			Log.d("abcd", "mini onpageSelected,time:" + time);
			mSelectedDay.set(mf.mTempTime);
			mf.setClickedDay(mf.mTempTime, mChineseHoliday);
			time = String.format("%d-%d-%d", mSelectedDay.year,
					mSelectedDay.month, mSelectedDay.monthDay);
			Log.d("abcd", "mini onpageSelected,mSelectedDay:" + time);
			Log.d("abcd", "mini doMiniViewPagerChange end");
		}
	}

	/**
	 * Aligns both times to the start of their week and converts them to Julian days, then divides
	 * the day gap by 7. Java's / truncates toward zero and % keeps the dividend's sign, so a
	 * nonzero remainder rounds away from zero. For example, 14 days gives 2, and -10 days gives -1
	 * with remainder -3, which becomes -2; the result is offset from MIDDLE_POSITION.
	 */
	private int calcMiniMonthPageNum(Time goToTime) {
		Time destTime = new Time(goToTime);
		destTime.normalize(true);
		Utils.adjustToBeginningOfWeek(destTime, mFirstDayOfWeek);

		Time curTime = new Time(mHomeTimeZone);
		curTime.setToNow();
		curTime.normalize(true);
		Utils.adjustToBeginningOfWeek(curTime, mFirstDayOfWeek);

		int curJulianDay = Time.getJulianDay(curTime.toMillis(true),
				curTime.gmtoff);
		int destJulianDay = Time.getJulianDay(destTime.toMillis(true),
				destTime.gmtoff);

		int mod = (destJulianDay - curJulianDay) % 7;
		int miniNum = (destJulianDay - curJulianDay) / 7;
		if (miniNum >= 0) {
			if (mod != 0) {
				miniNum += 1;
			}
		} else {
			if (mod != 0) {
				miniNum -= 1;
			}
		}

		miniNum += MiniMonthViewAdapter.MIDDLE_POSITION;

		Log.d("abcd", "miniNum:" + String.valueOf(miniNum));

		String time = String.format("%d-%d-%d", goToTime.year,
				goToTime.month, goToTime.monthDay);
		Log.d("abcd", "mini calcMiniMonthPageNum,time:" + time);

		return miniNum;
	}

	@Override
	public void eventsChanged() {

	}

	/**
	 * Wires the five row views of one page. Tapping row k sets mHeight to (k - 1) row heights, so
	 * with 40-pixel rows row 4 gives 120 and row 1 gives 0, and passes it to the parent layout.
	 */
	private void init(View view) {

		View view1 = view.findViewById(R.id.view_pager_linear_layout1);
		final View view2 = view.findViewById(R.id.view_pager_linear_layout2);
		final View view3 = view.findViewById(R.id.view_pager_linear_layout3);
		final View view4 = view.findViewById(R.id.view_pager_linear_layout4);
		final View view5 = view.findViewById(R.id.view_pager_linear_layout5);
		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mHeight = 0;
				mParentLayout.setTanHeight(mHeight);

			}
		});
		view2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHeight = view2.getHeight();
				mParentLayout.setTanHeight(mHeight);
			}
		});
		view3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHeight = view3.getHeight() * 2;
				mParentLayout.setTanHeight(mHeight);
			}
		});
		view4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHeight = view4.getHeight() * 3;
				mParentLayout.setTanHeight(mHeight);
			}
		});
		view5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHeight = view5.getHeight() * 4;
				mParentLayout.setTanHeight(mHeight);
			}
		});

	}

	/**
	 * The Handler is created with the field, on the thread that constructs the fragment. Self
	 * notifications are delivered too, and each change reloads the agenda for mTime.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			eventsChanged();
			showEventsByTime(mTime);
		}
	};

	/**
	 * Queries only when the time matches mSelectedDay by month and day; the year is not compared.
	 * The start and end Julian days are equal, so exactly one day is queried.
	 */
	private void showEventsByTime(Time time) {
		if (mSelectedDay.month != time.month
				|| mSelectedDay.monthDay != time.monthDay) {
			return;
		}
		String timeString = String.format("%d-%d-%d", time.year, time.month,
				time.monthDay);
		Log.v("probe", "timeString==" + timeString);

		if (null == mContext) {
			mContext = getActivity();
		}
		initHolidayOrWorkDay(mContext, time);
		int startDay = Time.getJulianDay(time.toMillis(true), time.gmtoff);
		int endDay = startDay;
		try {
			// Keeps only instance rows whose visible column is 1.
			String selection = Events.VISIBLE + "=" + 1;
			Uri uri = buildQueryUri(startDay, endDay);
			// Registers for the queried URI and its descendants before the query starts, so
			// changes to that day trigger mObserver.
			mContentResolver.registerContentObserver(uri, true, mObserver);

			mQueryHandler.startQuery(0, null, uri, PROJECTION_INSTANCE,
					selection, null, INSTANCE_SORT_ORDER);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the start and end Julian days as two path segments of the by-day instances URI; the
	 * provider returns instances overlapping that range.
	 */
	private Uri buildQueryUri(int start, int end) {
		Uri uri = Instances.CONTENT_BY_DAY_URI;
		Uri.Builder builder = uri.buildUpon();
		ContentUris.appendId(builder, start);
		ContentUris.appendId(builder, end);
		return builder.build();
	}

	/**
	 * Refreshes mTempTime's zone and passes itself to Utils.getTimeZone again; mTZUpdater below
	 * does the same for mTimeZone.
	 */
	private Runnable mTimezoneUpdater = new Runnable() {
		@Override
		public void run() {
			if (mTempTime != null && mContext != null) {
				mTempTime.timezone = Utils
						.getTimeZone(mContext, mTimezoneUpdater);
			}
		}
	};
	private final Runnable mTZUpdater = new Runnable() {
		@Override
		public void run() {
			mTimeZone = Utils.getTimeZone(mActivity, this);
		}
	};

	/**
	 * Re-reads the week preferences in case they changed while paused, then redraws the day-name
	 * header with them.
	 */
	protected void doResumeUpdates() {
		mFirstDayOfWeek = Utils.getFirstDayOfWeek(mActivity);
		mShowWeekNumber = Utils.getShowWeekNumber(mActivity);
		mDaysPerWeek = Utils.getDaysPerWeek(mActivity);
		updateHeader();
	}

	/**
	 * Label i, for i from 1 to 7, shows mDayLabels[(mFirstDayOfWeek - 1 + i) % 7], and labels past
	 * mDaysPerWeek are hidden. With mFirstDayOfWeek 1, label 1 shows index 1 (Monday) and label 7
	 * shows index 0 (Sunday). For "zh" the first character of each label is dropped.
	 */
	protected void updateHeader() {
		int offset = mFirstDayOfWeek - 1;
		LinearLayout names = (LinearLayout) mDayNamesHeader
				.findViewById(R.id.month_week_day_header);
		for (int i = 1; i < 8; i++) {
			TextView label = (TextView) names.getChildAt(i - 1);
			if (i < mDaysPerWeek + 1) {
				int position = (offset + i) % 7;
				if ("zh".equals(mLanguage)) {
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
	 * Sets up the strings used to draw the day names and detect the start of a
	 * week.
	 */
	protected void setUpHeader() {
		// Calendar.SUNDAY through SATURDAY run from 1 to 7, so the labels land at indices 0 to 6,
		// starting with Sunday.
		mDayLabels = new String[7];
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			mDayLabels[i - 1] = DateUtils.getDayOfWeekString(i,
					DateUtils.LENGTH_SHORT).toUpperCase();
		}
	}

	/**
	 * Receives the background instance query and replaces the agenda adapter's cursor with event
	 * rows built from it. Its own mContext shadows the fragment's field.
	 */
	private class QueryHandler extends AsyncQueryService {
		/**
		 * The comma-separated event ids and the two maps from event id to instance begin and end
		 * are cleared at each completion. Two instances of the same event in one day keep only the
		 * later row's times.
		 */
		private StringBuilder mSb = new StringBuilder(100);
		private HashMap<Long, Long> mEndLists = new HashMap<Long, Long>();
		private HashMap<Long, Long> mStartLists = new HashMap<Long, Long>();
		private Context mContext;

		public QueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			try {
				mSb.setLength(0);
				mStartLists.clear();
				mEndLists.clear();
				mCursor = buildQueryResult(cursor);
				mAdapter.changeCursor(mCursor);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				mAdapter.changeCursor(null);
			}

		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
		}

		/**
		 * Returns null for a null cursor. Otherwise it always closes the instance cursor and
		 * returns a MatrixCursor, which is empty when no instances matched. Event rows come from
		 * one Events query with an id IN list, and each row gets a separate Calendars lookup.
		 */
		private Cursor buildQueryResult(Cursor cursor) {
			if (cursor == null) {
				Log.i("abcd", "buildQueryResult, cursor == null");
			} else {
				Log.d("abcd",
						"buildQueryResult query end,cursor.getCount:"
								+ String.valueOf(cursor.getCount()));
				while (cursor.moveToNext()) {

					mSb.append(cursor.getInt(INDEX_TINSTANCE_EVENT_ID)).append(",");
					mStartLists.put(cursor.getLong(INDEX_TINSTANCE_EVENT_ID), cursor.getLong(INDEX_TINSTANCE_BEGIN));
					mEndLists.put(cursor.getLong(INDEX_TINSTANCE_EVENT_ID), cursor.getLong(INDEX_TINSTANCE_END));
				}
				cursor.close();
				MatrixCursor retCursor = new MatrixCursor(PROJECTION);

				if (mSb.length() != 0) {
					// Drops the trailing comma, so "3,7," becomes "3,7" for the IN clause.
					mSb.setLength(mSb.length() - 1);
					Log.d("abcd", "mSb:" + mSb.toString());
					String selection = Events._ID + " in (" + mSb.toString()
							+ ")";
					Cursor eventCursor = mContext.getContentResolver().query(
							Events.CONTENT_URI, PROJECTION, selection, null,
							AGENDA_SORT_ORDER);
					Log.d("abcd",
							"buildQueryResult query end,eventCursor.getCount:"
									+ String
											.valueOf(eventCursor.getCount()));
					while (eventCursor.moveToNext()) {
						long id = eventCursor.getLong(INDEX_ROW_ID);

						// Begin always comes from the instance; end comes from the event unless
						// its stored DTEND reads as 0, in which case the instance end is used.
						long end = eventCursor.getLong(INDEX_END);
						long begin = mStartLists.get(id);
						if (end == 0) {
							end = mEndLists.get(id);
						}
						String accountType = "";
						String calendarName = "";
						// A SQLiteException during the lookup leaves the calendar name and account
						// type empty; the row is still added.
						try {
							Cursor calendarCursor = mContext.getContentResolver().query(Calendars.CONTENT_URI, null,
															Calendars._ID + " = ?",
															new String[] { String.valueOf(eventCursor.getInt(INDEX_CALENDAR_ID)) }, null);
							if (calendarCursor != null && calendarCursor.getCount() > 0) {
								calendarCursor.moveToFirst();
								accountType = calendarCursor.getString(calendarCursor.getColumnIndexOrThrow(Calendars.ACCOUNT_TYPE));
								calendarName = calendarCursor.getString(calendarCursor.getColumnIndexOrThrow(Calendars.CALENDAR_DISPLAY_NAME));
							}
							if (calendarCursor != null) {
								calendarCursor.close();
							}
						} catch (SQLiteException e) {
						}
						// Values follow PROJECTION order; the last two come from the Calendars
						// lookup, not from eventCursor.
						retCursor.addRow(new Object[] {
								id,
								eventCursor.getString(INDEX_TITLE),
								eventCursor.getString(INDEX_EVENT_LOCATION),
								eventCursor.getString(INDEX_DESCRIPTION),
								eventCursor.getInt(INDEX_COLOR),
								begin,
								end,
								eventCursor.getInt(INDEX_ALL_DAY),eventCursor.getInt(INDEX_CALENDAR_ID),calendarName,accountType});

					}
					eventCursor.close();
				}
				cursor = retCursor;
			}

			return cursor;
		}
	}

	/**
	 * The header row gives a null item, so only agenda rows open an event. The intent is built
	 * from the row's id, begin and end.
	 */
	private AdapterView.OnItemClickListener mViewListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
			if (cursor != null) {
				long eventId = cursor.getInt(MonthScroll.INDEX_ROW_ID);
				long startTime = cursor.getLong(MonthScroll.INDEX_BEGIN);
				long endTime = cursor.getLong(MonthScroll.INDEX_END);

				Intent intent = AlertUtils.buildEventViewIntent(mContext, eventId,
																		startTime, endTime);
				// The parent stack of EventInfoActivity comes first, so going back from the event
				// screen follows that stack.
				TaskStackBuilder stackBuilder = TaskStackBuilder
						.create(mContext);
				// Adds the back stack for the Intent (but not the Intent itself)
				stackBuilder.addParentStack(EventInfoActivity.class);

				// Adds the Intent that starts the Activity to the top of the stack
				stackBuilder.addNextIntent(intent);

				stackBuilder.startActivities();
			}
		}
	};

}
