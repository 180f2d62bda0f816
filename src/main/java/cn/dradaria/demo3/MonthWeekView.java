/*
 * Draws one week of a month grid as seven inflated cells. The constructor builds the cells once,
 * and each cell's click reads the day stored in mDays at its index. setDays fills the dates, lunar
 * text, colours and selection, while setmMonthViewCurrentMonth sets which month is not dimmed. It
 * should be called before setDays, which reads it.
 */
package cn.dradaria.demo3;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.ChineseCalendar;

/**
 * One week row of a month grid: seven day cells, each the date over its lunar day or festival.
 * Today and the selected day are marked and days outside the shown month are dimmed; a tap on a
 * cell goes to the OnDayClickListener.
 */
public class MonthWeekView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClick(Time day);
    }

    /**
     * Empty until setDays, so taps before then are ignored.
     */
    private final Time[] mDays = new Time[7];
    /**
     * -1 matches no Time month (0 to 11), so until it is set every day but today is dimmed.
     */
    private int mMonthViewCurrentMonth = -1;
    private OnDayClickListener mListener;

    public MonthWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < 7; i++) {
            // A final copy of the loop index for the click listener to capture.
            final int index = i;
            // Inflated without attaching, then added with addView, so each cell gets this row's
            // layout params.
            View cell = inflater.inflate(R.layout.month_day_item, this, false);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && mDays[index] != null) {
                        mListener.onDayClick(mDays[index]);
                    }
                }
            });
            addView(cell);
        }
    }

    /** The first Julian day of a week counted as Utils.getWeeksSinceEpochFromJulianDay counts. */
    public static int getFirstJulianDayOfWeek(int weeksSinceEpoch, int firstDayOfWeek) {
        // Uses the same reference day as Utils.getWeeksSinceEpochFromJulianDay, so the two convert
        // back and forth. Example: Sunday start, week 0, gives EPOCH_JULIAN_DAY - 4, and that day
        // maps back to week 0.
        int diff = Time.THURSDAY - firstDayOfWeek;
        if (diff < 0) {
            diff += 7;
        }
        return Time.EPOCH_JULIAN_DAY - diff + weeksSinceEpoch * 7;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        mListener = listener;
    }

    /** The month the row belongs to; days of other months are dimmed. */
    public void setmMonthViewCurrentMonth(int month) {
        mMonthViewCurrentMonth = month;
    }

    /** Shows the seven days from firstJulianDay on, marking the selected day (may be null). */
    public void setDays(int firstJulianDay, Time selected, String timeZone) {
        Time today = new Time(timeZone);
        // Today is read once per call, so all seven cells compare against the same moment.
        today.setToNow();
        // One ChineseCalendar is reused for all seven cells, reset for each day by setGregorian.
        ChineseCalendar chineseCalendar = new ChineseCalendar(getContext());
        for (int i = 0; i < 7; i++) {
            Time day = new Time(timeZone);
            day.setJulianDay(firstJulianDay + i);
            mDays[i] = day;
            View cell = getChildAt(i);
            TextView number = (TextView) cell.findViewById(R.id.month_day_number);
            TextView lunar = (TextView) cell.findViewById(R.id.month_day_lunar);
            number.setText(String.valueOf(day.monthDay));
            chineseCalendar.setGregorian(day);
            chineseCalendar.computeChineseFields();
            lunar.setText(chineseCalendar.getDayText());
            int color = R.color.month_day_text;
            // The today colour wins over dimming, even when today falls outside the shown month.
            if (isSameDay(day, today)) {
                color = R.color.month_today_text;
            } else if (day.month != mMonthViewCurrentMonth) {
                color = R.color.month_other_month_text;
            }
            number.setTextColor(getResources().getColor(color));
            lunar.setTextColor(getResources().getColor(color));
            // Resource 0 clears the background, so a reused row drops an old selection.
            cell.setBackgroundResource(selected != null && isSameDay(day, selected)
                    ? R.drawable.month_selected_day : 0);
        }
    }

    private static boolean isSameDay(Time a, Time b) {
        return a.year == b.year && a.month == b.month && a.monthDay == b.monthDay;
    }
}
