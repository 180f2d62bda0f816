/*
 * Shows a day-of-year wheel, an hour wheel and a minute wheel, and keeps a text line in step with
 * them that reads date, weekday, an optional AM/PM marker and the time. Year, month, day, hour,
 * minute and AM/PM live in fields. The wheel listeners write to those fields and then rebuild the
 * text through setTextDate. Scrolling the day wheel past either end moves the year and switches
 * its range and labels between 365 and 366 days. Hour and minute changes, and updateDate, pass the
 * date and a 24-hour hour to the listener set by update.
 */
package cn.dradaria.calendar.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateAndTimePickerView extends FrameLayout {
	/**
	 * Built from a resource pattern before initDate runs, because initDate formats every day label
	 * with it.
	 */
	private final SimpleDateFormat sdf;
	
	private boolean mIs24HourFormat=false;
	private Context mContext;
	// position setting items
	private WheelView mMonthDayView;
	private WheelView mHourView;
	private WheelView mMinuteView;
	// current date
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Holds Calendar.AM or Calendar.PM (0 or 1), taken from Calendar.AM_PM, from the hour wheel's
	 * toggle or from update.
	 */
	private int mAmPm;
	// 12hour/24hour Formate AM,PM
	public static final int DATE_FORMAT_AM = 0;
	public static final int DATE_FORMAT_PM = 12;

	// the max day num of one month
	private int mMaxDayOfMonth;
	// current date listen
	private OnDateAndTimeChangeListener mOnDateAndTimeChangeListener;
	private TextView mDateTextView;
	private Paint mLinePaint;
    /**
     * Labels for each day of a common year (365) and of a leap year (366), counted from January 1;
     * updateDaySpinners picks one array by the length of the current year.
     */
    private String[] mDayLabels;
    private String[] mLeapYearDayLabels;
	public interface OnDateAndTimeChangeListener {
		public abstract void onDateAndTimeChanged(DateAndTimePickerView view,
												  int year, int month, int dayOfMonth, int hourOfDay, int minute);
	}

	public DateAndTimePickerView(Context context) {
		this(context, null);
	}

	public DateAndTimePickerView(Context context, AttributeSet attrs,
								 int defStyle) {
		this(context, attrs);

	}

	public DateAndTimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		// sdf must exist before initDate, which uses it to build the labels. initDate must run
		// before the hour wheel is set up, because it sets mIs24HourFormat, which chooses that
		// wheel's range.
		sdf= new SimpleDateFormat(getResourceString(R.string.simple_date_format));
		//get hourformat,true = is24dateformat;false=is12dateformat;
		initDate(context);
		mLinePaint=new Paint();
		int color = getContext().getResources().getColor(
				R.color.calendar_normal_secondary_light);
		mLinePaint.setColor(color);
		// general UI
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calendar_date_and_time_picker_1, this, true);
		this.setBackgroundColor(Color.TRANSPARENT);
		// month&day
		mMonthDayView = (WheelView) findViewById(R.id.month_day_spinner);
		//Initial the mMonthDayView
		updateDaySpinners();
		mMonthDayView.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
			@Override
			public void onValueChange(WheelView picker, int oldVal, int newVal) {
				Calendar c = Calendar.getInstance();
				int minValue=mMonthDayView.getMinValue();
				int maxValue=mMonthDayView.getMaxValue();

				// Wrapping forward from the last day to day one moves to the next year. For
				// example, 365 in 2023 going to 1 gives mYear 2024 and a 366-day range. minValue
				// and maxValue were read before updateDaySpinners, so they describe the year being
				// left.
				if(oldVal == maxValue && newVal == minValue) {
					mYear++;
					updateDaySpinners();
				} else if(oldVal == minValue && newVal == maxValue) {
					mYear--;
					updateDaySpinners();
					// The previous year's last day, whose number depends on its length.
					newVal = mMonthDayView.getMaxValue();
					mMonthDayView.setValue(newVal);
				}
				// Turns the day of year into month and day: year 2024 with value 60 gives mMonth 1
				// (February, zero-based) and mDay 29. This listener refreshes the text but does
				// not call notifyDateOrTimeChanged.
				c.set(Calendar.YEAR, mYear);
				c.set(Calendar.DAY_OF_YEAR, newVal);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DATE);
				setTextDate();
			}
		});
		// Starts at today's day of year. mYear is also this year from initDate, so the range set
		// by updateDaySpinners matches it.
		mMonthDayView.setValue(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

		// hour
		mHourView = (WheelView) findViewById(R.id.hour_spinner);
		//24dateformat?0-23:1-12;
		if(mIs24HourFormat){
			mHourView.setMinValue(0);
			mHourView.setMaxValue(23);
		}else{

			mHourView.setMinValue(1);
			mHourView.setMaxValue(12);
		}
		mHourView.setFormatter(WheelView.getTwoDigitFormatter());
		mHourView.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
			@Override
			public void onValueChange(WheelView picker, int oldVal, int newVal) {
				mHour = newVal;
				if(!mIs24HourFormat){
					int minval=mHourView.getMinValue();
					int maxval=mHourView.getMaxValue();
					// In 12-hour mode, passing between 11 and 12 in either direction flips AM and
					// PM.
					if ((oldVal == maxval - 1 && newVal == maxval) || (oldVal == maxval && newVal == maxval - 1)) {
						// Incrementing and then taking the remainder by 2 turns 0 into 1 and 1
						// into 0, matching Calendar.AM and Calendar.PM.
						mAmPm++;
						mAmPm %= 2;
					}
				}
				notifyDateOrTimeChanged();
				setTextDate();
			}
		});

		// In 12-hour mode initDate took mHour from Calendar.HOUR, so noon and midnight give 0,
		// below this wheel's minimum of 1; setTextDate later rewrites a 0 mHour as 12.
		mHourView.setValue(mHour);
		// minute
		mMinuteView = (WheelView) findViewById(R.id.minute_spinner);
		mMinuteView.setMinValue(0);
		mMinuteView.setMaxValue(59);
		mMinuteView.setFormatter(WheelView.getTwoDigitFormatter());
		mMinuteView.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
			@Override
			public void onValueChange(WheelView picker, int oldVal, int newVal) {
				mMinute = newVal;
				notifyDateOrTimeChanged();
				setTextDate();
			}
		});
		mMinuteView.setValue(mMinute);
		// Clamps mDay to the month length. The listener field is still unassigned during
		// construction, so notifyDateOrTimeChanged has no effect here. mDateTextView is looked up
		// only after this, so setTextDate, which writes to it, runs last.
		adjustMaxDay();
		notifyDateOrTimeChanged();
		updateSpinners();
		mDateTextView = (TextView) findViewById(R.id.calendar_remind_date);
		setTextDate();
	}
	public WheelView getMonthDayView() {
		return mMonthDayView;
	}
	public void setMonthDayView(WheelView monthDayView) {
		this.mMonthDayView = monthDayView;
	}
	/**
	 * getActualMaximum of DAY_OF_YEAR gives 366 for a leap year such as 2024 and 365 for one such
	 * as 2023.
	 */
	private int getDaysOfYear(int year) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		return c.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	private void setTextDate() {
		String amPmString;
		if(mIs24HourFormat){
			//ampm=24hourformat
			amPmString="";
		}else{
			//ampm=12hourformat
			if(mAmPm==Calendar.AM) {
				amPmString=getResourceString(R.string.date_format_am);
			}else{
				amPmString=getResourceString(R.string.date_format_pm);
			}
		}
		String dateStr;
		int hour12;
		// Writes back to the field: in 12-hour mode a 0 (from Calendar.HOUR at noon or midnight)
		// becomes 12, which getHour maps back through % 12.
		mHour=!mIs24HourFormat && mHour==0?12:mHour;

		// update can store a 24-hour value, so an hour above 12 in 12-hour mode is shown minus 12;
		// for example, 15 shows as 03. The text reads date, three spaces, weekday, three spaces,
		// the marker joined to a two-digit hour, " : ", then a two-digit minute.
		if(!mIs24HourFormat && mHour!=0 && mHour > 12){
			hour12=mHour - 12;
			dateStr = updateDateText()+ "   " + updateWeekText()
					+ "   " +  amPmString+ format2Int(hour12)
					+ " : " + format2Int(mMinute);
		}else{
			dateStr = updateDateText()+ "   " + updateWeekText()
					+ "   " +  amPmString+ format2Int(mHour)
					+ " : " + format2Int(mMinute);
		}
		mDateTextView.setText(dateStr);
	}

	/**
	 * Replaces the text line with the given string; setTextDate rebuilds it from the fields on the
	 * next wheel change or update.
	 */
	public void setDateTextView(String dateStr) {
		if(mDateTextView != null) {
			mDateTextView.setText(dateStr);
		}
	}

	/**
	 * Pads a single digit with a leading zero, so 7 gives "07" and 10 gives "10".
	 */
	private String format2Int(int value) {
		return value >= 10 ? ("" + value) : ("0" + value);
	}
	private String getResourceString(int resId){
		return mContext.getResources().getString(resId);
	}

	/**
	 * Besides returning the setting, this stores it in the mIs24HourFormat field.
	 */
	private final boolean is24HourFormat(Context context) {
		mIs24HourFormat=DateFormat.is24HourFormat(context);
		return mIs24HourFormat;
	}

	public final void updateDate(int year, int monthOfYear, int dayOfMonth) {
		if (mYear != year || mMonth != monthOfYear || mDay != dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateSpinners();
			notifyDateOrTimeChanged();
		}
	}

	private void initDate(Context context) {
		mYear = Calendar.getInstance().get(Calendar.YEAR);
		mMonth = Calendar.getInstance().get(Calendar.MONTH);
		mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// HOUR_OF_DAY gives 0 to 23; HOUR gives 0 to 11, and AM_PM tells which half of the day it
		// is.
		mHour = is24HourFormat(context) ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) :Calendar.getInstance().get(Calendar.HOUR);
		mMinute = Calendar.getInstance().get(Calendar.MINUTE);
		mAmPm = Calendar.getInstance().get(Calendar.AM_PM);
		mDayLabels = new String[365];
		Calendar calendar=Calendar.getInstance();
		// clear() drops the current time so each label is formatted from midnight of a fixed date.
		// 1999 has 365 days and 2000 has 366, so each loop walks one full year of the array's
		// length.
		calendar.clear();
		calendar.set(Calendar.YEAR, 1999);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		for (int i=0;i<mDayLabels.length;i++) {
			mDayLabels[i] = sdf.format(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
		}
		mLeapYearDayLabels = new String[366];
		calendar.clear();
		calendar.set(Calendar.YEAR, 2000);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		for (int i=0;i<mLeapYearDayLabels.length;i++) {
			mLeapYearDayLabels[i] = sdf.format(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
		}

	}


	/**
	 * Setting DATE to 1 keeps a current day such as 31 from rolling a shorter month into the next
	 * before the length is read. For example, month 3 (April) gives 30, and an mDay of 31 is cut
	 * to 30.
	 */
	public final void adjustMaxDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MONTH, mMonth);
		mMaxDayOfMonth = cal.getActualMaximum(Calendar.DATE);
		if (mDay > mMaxDayOfMonth) {
			mDay = mMaxDayOfMonth;
		}
	}

	/**
	 * Sends the month zero-based and the hour in 24-hour form through getHour, so 11 PM in 12-hour
	 * mode arrives as 23.
	 */
	public final void notifyDateOrTimeChanged() {
		if (mOnDateAndTimeChangeListener != null) {
			mOnDateAndTimeChangeListener.onDateAndTimeChanged(this, mYear,
					mMonth, mDay, getHour(), mMinute);
		}
	}

	/**
	 * Takes a 24-hour hour: mAmPm becomes AM for 0 to 11 and PM from 12 on. The listener replaces
	 * any earlier one and is not called here.
	 */
	public final void update(int year, int monthOfYear, int dayOfMonth,
							 int hour, int minute, OnDateAndTimeChangeListener listener) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		mHour = hour;
		mAmPm = hour < 12 ? Calendar.AM : Calendar.PM;
		mMinute = minute;
		mOnDateAndTimeChangeListener = listener;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.HOUR, mHour);
		cal.set(Calendar.MINUTE, mMinute);
		mMaxDayOfMonth = cal.getActualMaximum(Calendar.DATE);
		updateSpinners();
		setTextDate();
	}

	/**
	 * Repositions only the hour and minute wheels; the day wheel keeps its value.
	 */
	public final void updateSpinners() {
		updateWeekText();
		mHourView.setValue(mHour);
		mMinuteView.setValue(mMinute);
	}
	/**
	 * Formats with the default-locale date style of java.text.DateFormat.
	 */
	private String updateDateText(){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DATE, mDay);
		java.text.DateFormat df = java.text.DateFormat.getDateInstance();
		return df.format(cal.getTime());
	}
	@SuppressLint("SimpleDateFormat")
	private String updateWeekText() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DATE, mDay);
		 SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(cal.getTime());

	}
	/**
	 * The range always starts at day 1; its upper end and the label array follow the length of
	 * mYear.
	 */
	public final void updateDaySpinners() {
		mMonthDayView.setMinValue(1);
		int maxValue =getDaysOfYear(mYear);
		Log.i("picker_dev", "---maxValue---  "+maxValue);
		if(maxValue == 365) {
			mMonthDayView.setDisplayedValuesAndMaxValue(mDayLabels, maxValue);
		} else {
			mMonthDayView.setDisplayedValuesAndMaxValue(mLeapYearDayLabels, maxValue);
		}
	}

	/**
	 * Carries only the year, the zero-based month and the day; hour, minute and AM/PM are not part
	 * of the saved state.
	 */
	private static class SavedState extends BaseSavedState {
		final int sYear;
		final int sMonth;
		final int sDay;

		SavedState(Parcelable superState, int year, int month, int day) {
			super(superState);
			sYear = year;
			sMonth = month;
			sDay = day;
		}

		SavedState(Parcel in) {
			super(in);
			// Reads must stay in the same order as writeToParcel writes them.
			sYear = in.readInt();
			sMonth = in.readInt();
			sDay = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(sYear);
			dest.writeInt(sMonth);
			dest.writeInt(sDay);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<DateAndTimePickerView.SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, mYear, mMonth, mDay);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from this class's onSaveInstanceState. updateSpinners
		// moves only the hour and minute wheels, so the day wheel keeps its position.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		mYear = ss.sYear;
		mMonth = ss.sMonth;
		mDay = ss.sDay;
		updateSpinners();
	}


	public final int getYear() {
		return mYear;
	}

	/**
	 * mMonth is zero-based as in Calendar, so January returns 1 here while the listener receives
	 * 0.
	 */
	public final int getMonth() {
		return mMonth + 1;
	}

	public final int getDayOfMonth() {
		return mDay;
	}

	/**
	 * In 12-hour mode, AM maps 12 to 0 and leaves 1 to 11 unchanged. mAmPm holds 0 or 1, so the
	 * comparison with DATE_FORMAT_AM (0) picks AM, and any other value takes the PM branch.
	 */
	public final int getHour() {
		if(mIs24HourFormat){
			return mHour;
		}else{
			int amPm=getAmPm();
			if(amPm==DATE_FORMAT_AM){
				//return hour,if is AM return mHour, 12 being 0;if PM return mHour+12;
				return mHour % 12;
			}else {
				// For PM, the hour is shifted into 24-hour form, so 3 becomes 15 and 12 stays 12.
				return mHour % 12 + 12;
			}
		}
	}

	public final int getAmPm(){
		return mAmPm;
	}

	public final int getMinute() {
		return mMinute;
	}

	@SuppressLint("SimpleDateFormat")
	public final String getDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DATE, mDay);
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(cal.getTime());
	}
}
