/*
 * Holds the state that the month and mini pages share, and turns a day tap into a selection.
 * initDay fills in the zone, the first weekday, the page's day and the clicked day; each subclass
 * then sets mWeeksSinceEpoch, which fill() draws from. A tap runs onDayClick, then updates the
 * host's selected day, then calls the subclass's setClickedDay, which is built from markClickedDay
 * and sendDayEvent. The selected day and the lunar header are static fields of MonthScroll, shared
 * by every page.
 */
package cn.dradaria.secondtabtest;

import android.app.Fragment;
import android.content.Context;
import android.text.format.Time;
import android.widget.TextView;

import cn.dradaria.calendar.CalendarController;
import cn.dradaria.calendar.util.ChineseCalendar;
import cn.dradaria.calendar.util.Utils;
import cn.dradaria.demo3.MonthWeekView;

/**
 * What the month and week pages share: the page's day (mTempTime), its first week, the clicked
 * day, and a tap on a day that selects it and sends the day event (8192) that makes the host list
 * its events.
 */
public abstract class DayPageFragment extends Fragment implements MonthWeekView.OnDayClickListener {
    public Time mTempTime;
    public int mFirstDayOfWeek;

    protected Context mContext;
    protected String mTimeZone;
    /**
     * The page's first week. fill() reads it, so subclasses set it in init, before the view is
     * drawn.
     */
    protected int mWeeksSinceEpoch;
    /**
     * A copy of the selected day taken in initDay. Later changes to the host's day don't move it
     * until markClickedDay runs.
     */
    protected Time mClickedDay;
    protected int mMonthViewCurrentMonth;

    /** Sets the page's day as calcNewTimeByPageNum gives it for position. */
    protected void initDay(int position, Context context) {
        mContext = context;
        mTimeZone = Utils.getTimeZone(context, null);
        // Set before calcNewTimeByPageNum runs, because the mini page's version of that method
        // reads mFirstDayOfWeek.
        mFirstDayOfWeek = Utils.getFirstDayOfWeek(context);
        mTempTime = new Time(mTimeZone);
        calcNewTimeByPageNum(mTempTime, context, position);
        // The page's month, which onCreateView passes on to the page's week rows.
        mMonthViewCurrentMonth = mTempTime.month;
        mClickedDay = new Time(getSelectedDay());
    }

    public abstract void calcNewTimeByPageNum(Time time, Context context, int position);

    /** Shows the page's days from the week mWeeksSinceEpoch on, mClickedDay marked. */
    protected abstract void fill();

    /** The host's selected day. */
    protected Time getSelectedDay() {
        return MonthScroll.mSelectedDay;
    }

    /** The host's lunar date header. */
    protected TextView getChineseHoliday() {
        return MonthScroll.mChineseHoliday;
    }

    /** The page starts with the week weeksSinceEpoch (as Utils counts weeks). */
    public void setParams(int weeksSinceEpoch) {
        mWeeksSinceEpoch = weeksSinceEpoch;
        fill();
    }

    public void setmMonthViewCurrentMonth(int month) {
        mMonthViewCurrentMonth = month;
    }

    /** Marks time as clicked and shows its lunar date in chineseHoliday. */
    protected void markClickedDay(Time time, TextView chineseHoliday) {
        // Copies time into mClickedDay and redraws the rows, so the mark moves before the lunar
        // header changes.
        mClickedDay.set(time);
        fill();
        if (chineseHoliday != null) {
            ChineseCalendar chineseCalendar = new ChineseCalendar(mContext);
            chineseCalendar.setGregorian(time);
            chineseCalendar.computeChineseFields();
            chineseHoliday.setText(chineseCalendar.getAll());
        }
    }

    /** Sends the day event for time. */
    protected void sendDayEvent(Time time) {
        // Sends event type 8192, with time as the start, the end and the selected time.
        CalendarController.getInstance(mContext).sendEvent(this, 8192L, time, time, time, -1L,
                0, 0L, null, null);
    }

    @Override
    public void onDayClick(Time day) {
        // The shared selected day is set first, so any page built later starts from the new day.
        getSelectedDay().set(day);
        setClickedDay(day, getChineseHoliday());
    }

    public abstract void setClickedDay(Time time, TextView chineseHoliday);
}
