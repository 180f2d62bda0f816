/*
 * Shows the week rows of one month in the month pager. create sets the parent layout first; init
 * then runs initDay for the page's day and takes the week holding the 1st of that month as the
 * start. onCreateView inflates the rows, routes their taps, fills them and, on the shown page
 * outside the mini view, sends event 16384. setClickedDay, reached through
 * DayPageFragment.onDayClick, marks the day, tells the parent layout how far to move and sends the
 * day event.
 */
package cn.dradaria.secondtabtest;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.calendar.CalendarController;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.Utils;
import cn.dradaria.demo3.MonthWeekView;
import cn.dradaria.demo3.MyLinearLayout;

/**
 * A page of the month pager: the week rows of one month (page MonthViewAdapter.MIDDLE_POSITION is
 * this month) with the clicked day marked. A tap on a day selects it and sends the day event
 * (8192) that makes the host list its events. The page the pager opens on sends the mini view
 * event (16384) once its view exists, so the host syncs to it.
 */
public class MonthViewFragment extends DayPageFragment {
    public static int mMonthViewCurMonth;

    protected MyLinearLayout mLayout;
    private int mPosition;
    private ViewPager mViewPager;
    private ParentRelativeLayout mParentLayout;

    public static MonthViewFragment create(int position, ViewPager viewPager, Context context,
            ParentRelativeLayout parentLayout) {
        MonthViewFragment fragment = new MonthViewFragment();
        fragment.mParentLayout = parentLayout;
        fragment.init(position, viewPager, context);
        return fragment;
    }

    protected void init(int position, ViewPager viewPager, Context context) {
        mPosition = position;
        mViewPager = viewPager;
        initDay(position, context);
        // The start week is measured from the 1st of the page's month. If the 1st is a Thursday,
        // the first row starts earlier and shows some days of the month before.
        Time firstDay = new Time(mTempTime);
        firstDay.monthDay = 1;
        firstDay.normalize(true);
        mWeeksSinceEpoch = Utils.getWeeksSinceEpochFromJulianDay(
                Time.getJulianDay(firstDay.toMillis(true), firstDay.gmtoff), mFirstDayOfWeek);
    }

    protected boolean isMiniView() {
        return MonthScroll.mIsMiniView;
    }

    protected int getLayoutId() {
        return R.layout.month_view_grid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayout = (MyLinearLayout) inflater.inflate(getLayoutId(), container, false);
        mLayout.initList();
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            ((MonthWeekView) mLayout.getChildAt(i)).setOnDayClickListener(this);
        }
        setMonthWeekCurrentMonth(mMonthViewCurrentMonth);
        fill();
        // Only the page the pager is showing, and only outside the mini view, sends 16384 with the
        // selected day; pages built on either side send nothing.
        if (mViewPager.getCurrentItem() == mPosition && !isMiniView()) {
            CalendarController.getInstance(mContext).sendEvent(this, 16384L, getSelectedDay(),
                    getSelectedDay(), null, -1L, 4, 0L, null, null);
        }
        return mLayout;
    }

    /** Sets time to the page's month, on the selected day's date where the month has it. */
    @Override
    public void calcNewTimeByPageNum(Time time, Context context, int position) {
        Time now = new Time(Utils.getTimeZone(context, null));
        now.setToNow();
        // The month may go above 11 or below 0, and normalize carries the overflow into the year.
        // For example, in month 11 page MIDDLE_POSITION + 1 gives month 0 of the next year.
        time.set(1, now.month + position - MonthViewAdapter.MIDDLE_POSITION, now.year);
        time.normalize(true);
        // The day is set to 1 first so the month can't overflow. The selected date is then clamped
        // to the month's length: a selected 31st on a 30-day month gives the 30th.
        time.monthDay = Math.min(getSelectedDay().monthDay,
                time.getActualMaximum(Time.MONTH_DAY));
        time.normalize(true);
    }

    /** The page needs nothing of the list but to hand it its rows (setListViewLayout). */
    public void setmListView(MyListView listView) {
    }

    public void setListViewLayout(MyListView listView) {
        listView.setLayout(mLayout);
    }

    public void setMonthWeekCurrentMonth(int month) {
        if (mLayout != null) {
            for (int i = 0; i < mLayout.getChildCount(); i++) {
                ((MonthWeekView) mLayout.getChildAt(i)).setmMonthViewCurrentMonth(month);
            }
        }
    }

    /**
     * Marks time as clicked, shows its lunar date in chineseHoliday, tells the parent layout how
     * far the month moves up to leave the clicked week on top, and sends the day event.
     */
    @Override
    public void setClickedDay(Time time, TextView chineseHoliday) {
        markClickedDay(time, chineseHoliday);
        // The clicked day's row, counted from the page's first Julian day: a day 15 days later is
        // row 2. The integer division rounds toward zero.
        int week = (Time.getJulianDay(time.toMillis(true), time.gmtoff)
                - MonthWeekView.getFirstJulianDayOfWeek(mWeeksSinceEpoch, mFirstDayOfWeek)) / 7;
        if (mParentLayout != null) {
            // The parent layout gets the row index times the row height, which is the distance the
            // month moves up.
            mParentLayout.setTanHeight(week
                    * mContext.getResources().getDimension(R.dimen.month_row_height));
        }
        // Only a row index this layout actually has is passed to initLists.
        if (mLayout != null && week >= 0 && week < mLayout.getChildCount()) {
            mLayout.initLists(week);
        }
        sendDayEvent(time);
    }

    @Override
    protected void fill() {
        if (mLayout == null) {
            return;
        }
        int firstJulianDay = MonthWeekView.getFirstJulianDayOfWeek(mWeeksSinceEpoch,
                mFirstDayOfWeek);
        // The number of weeks the month spans with this first weekday. Rows past it are hidden,
        // for example the sixth row of a five-week month.
        int weeks = Utils.getWeekNumsOfMonth(mTempTime, mFirstDayOfWeek);
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            MonthWeekView row = (MonthWeekView) mLayout.getChildAt(i);
            // Row i starts 7 × i days after the page's first day.
            row.setDays(firstJulianDay + 7 * i, mClickedDay, mTimeZone);
            row.setVisibility(i < weeks ? View.VISIBLE : View.GONE);
        }
    }
}
