package cn.dradaria.secondtabtest;

import android.app.Fragment;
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
import cn.dradaria.calendar.util.ChineseCalendar;
import cn.dradaria.calendar.util.Utils;
import cn.dradaria.demo3.MonthWeekView;

/**
 * A page of the mini pager: one week row (page MiniMonthViewAdapter.MIDDLE_POSITION is this
 * week) with the clicked day marked. A tap on a day selects it and sends the day event (8192).
 */
public class MiniMonthViewFragment extends Fragment implements MonthWeekView.OnDayClickListener {
    public static int mMonthViewCurMonth;
    public Time mTempTime;
    public int mFirstDayOfWeek;

    protected Context mContext;
    private MonthWeekView mWeekView;
    private String mTimeZone;
    private int mWeeksSinceEpoch;
    private Time mClickedDay;
    private int mMonthViewCurrentMonth;

    /** The page's day is the one calcNewTimeByPageNum gives; MiniMonthViewAdapter passes no time. */
    public static MiniMonthViewFragment create(int position, Time time, ViewPager viewPager,
            Context context, MyListView listView) {
        MiniMonthViewFragment fragment = new MiniMonthViewFragment();
        fragment.init(position, context);
        return fragment;
    }

    protected void init(int position, Context context) {
        mContext = context;
        mTimeZone = Utils.getTimeZone(context, null);
        mFirstDayOfWeek = Utils.getFirstDayOfWeek(context);
        mTempTime = new Time(mTimeZone);
        calcNewTimeByPageNum(mTempTime, context, position);
        mMonthViewCurrentMonth = mTempTime.month;
        mClickedDay = new Time(getSelectedDay());
        mWeeksSinceEpoch = Utils.getWeeksSinceEpochFromJulianDay(
                Time.getJulianDay(mTempTime.toMillis(true), mTempTime.gmtoff), mFirstDayOfWeek);
    }

    protected Time getSelectedDay() {
        return MonthScroll.mSelectedDay;
    }

    protected TextView getChineseHoliday() {
        return MonthScroll.mChineseHoliday;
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
    public void calcNewTimeByPageNum(Time time, Context context, int position) {
        Time weekStart = new Time(Utils.getTimeZone(context, null));
        weekStart.setToNow();
        weekStart.normalize(true);
        Utils.adjustToBeginningOfWeek(weekStart, mFirstDayOfWeek);
        Time selected = new Time(getSelectedDay());
        selected.normalize(true);
        int offset = selected.weekDay - mFirstDayOfWeek;
        if (offset < 0) {
            offset += 7;
        }
        time.set(weekStart.monthDay
                + (position - MiniMonthViewAdapter.MIDDLE_POSITION) * 7 + offset,
                weekStart.month, weekStart.year);
        time.normalize(true);
    }

    public void setParams(int weeksSinceEpoch) {
        mWeeksSinceEpoch = weeksSinceEpoch;
        fill();
    }

    public void setmMonthViewCurrentMonth(int month) {
        mMonthViewCurrentMonth = month;
    }

    public void setMonthWeekCurrentMonth(int month) {
        if (mWeekView != null) {
            mWeekView.setmMonthViewCurrentMonth(month);
        }
    }

    /** Marks time as clicked, shows its lunar date in chineseHoliday and sends the day event. */
    public void setClickedDay(Time time, TextView chineseHoliday) {
        mClickedDay.set(time);
        fill();
        if (chineseHoliday != null) {
            ChineseCalendar chineseCalendar = new ChineseCalendar(mContext);
            chineseCalendar.setGregorian(time);
            chineseCalendar.computeChineseFields();
            chineseHoliday.setText(chineseCalendar.getAll());
        }
        CalendarController.getInstance(mContext).sendEvent(this, 8192L, time, time, time, -1L,
                0, 0L, null, null);
    }

    @Override
    public void onDayClick(Time day) {
        getSelectedDay().set(day);
        setClickedDay(day, getChineseHoliday());
    }

    private void fill() {
        if (mWeekView != null) {
            mWeekView.setDays(MonthWeekView.getFirstJulianDayOfWeek(mWeeksSinceEpoch,
                    mFirstDayOfWeek), mClickedDay, mTimeZone);
        }
    }
}
