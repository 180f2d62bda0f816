/*
 * Shows one week row of the mini pager. create builds the page through initDay, which calls
 * calcNewTimeByPageNum to get the page's day. init then turns that day into the page's start week.
 * onCreateView inflates the row, routes its taps to DayPageFragment.onDayClick and fills it; fill
 * and setMonthWeekCurrentMonth do nothing until the row exists.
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

import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.Utils;
import cn.dradaria.demo3.MonthWeekView;

/**
 * A page of the mini pager: one week row (page MiniMonthViewAdapter.MIDDLE_POSITION is this
 * week) with the clicked day marked. A tap on a day selects it and sends the day event (8192).
 */
public class MiniMonthViewFragment extends DayPageFragment {
    public static int mMonthViewCurMonth;

    private MonthWeekView mWeekView;

    /** The page's day is the one calcNewTimeByPageNum gives; MiniMonthViewAdapter passes no time. */
    public static MiniMonthViewFragment create(int position, Time time, ViewPager viewPager,
            Context context, MyListView listView) {
        MiniMonthViewFragment fragment = new MiniMonthViewFragment();
        fragment.init(position, context);
        return fragment;
    }

    protected void init(int position, Context context) {
        initDay(position, context);
        // Turns the page day's Julian day into a week count, using the user's first weekday.
        mWeeksSinceEpoch = Utils.getWeeksSinceEpochFromJulianDay(
                Time.getJulianDay(mTempTime.toMillis(true), mTempTime.gmtoff), mFirstDayOfWeek);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mWeekView = (MonthWeekView) inflater.inflate(R.layout.month_week_row, container, false);
        mWeekView.setOnDayClickListener(this);
        setMonthWeekCurrentMonth(mMonthViewCurrentMonth);
        fill();
        return mWeekView;
    }

    /** Sets time to the page's week, on the selected day's weekday. */
    @Override
    public void calcNewTimeByPageNum(Time time, Context context, int position) {
        Time weekStart = new Time(Utils.getTimeZone(context, null));
        weekStart.setToNow();
        weekStart.normalize(true);
        // weekStart is now the first day of the current week, in the user's time zone.
        Utils.adjustToBeginningOfWeek(weekStart, mFirstDayOfWeek);
        Time selected = new Time(getSelectedDay());
        selected.normalize(true);
        // The number of days from the week's first day to the selected day's weekday. With
        // Sunday-first weeks (0) and a selected Wednesday (3) it is 3; with Monday-first weeks (1)
        // and a selected Sunday (0) it is -1, which wraps to 6.
        int offset = selected.weekDay - mFirstDayOfWeek;
        if (offset < 0) {
            offset += 7;
        }
        // Page MIDDLE_POSITION + 2 lands 14 days after this week's same weekday. The day number
        // can run past the month's end; normalize(true) carries it into the next month.
        time.set(weekStart.monthDay
                + (position - MiniMonthViewAdapter.MIDDLE_POSITION) * 7 + offset,
                weekStart.month, weekStart.year);
        time.normalize(true);
    }

    public void setMonthWeekCurrentMonth(int month) {
        if (mWeekView != null) {
            mWeekView.setmMonthViewCurrentMonth(month);
        }
    }

    /** Marks time as clicked, shows its lunar date in chineseHoliday and sends the day event. */
    @Override
    public void setClickedDay(Time time, TextView chineseHoliday) {
        markClickedDay(time, chineseHoliday);
        sendDayEvent(time);
    }

    @Override
    protected void fill() {
        if (mWeekView != null) {
            // The row starts at the first Julian day of week mWeeksSinceEpoch and marks
            // mClickedDay.
            mWeekView.setDays(MonthWeekView.getFirstJulianDayOfWeek(mWeeksSinceEpoch,
                    mFirstDayOfWeek), mClickedDay, mTimeZone);
        }
    }
}
