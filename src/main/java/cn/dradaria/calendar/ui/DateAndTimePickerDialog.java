package cn.dradaria.calendar.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.dradaria.calendar.preset.R;

import java.util.Calendar;

/**
 * Puts the date and time picker layout into CalendarAlertDialog as its custom view. A yes button
 * and a cancel button share one listener.
 */
public class DateAndTimePickerDialog extends CalendarAlertDialog {

    private static final String TAG = "DT";

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateAndTimeSetListener {
        void onDateAndTimeSet(DateAndTimePickerView view, int year, int monthOfYear,
                int dayOfMonth, int hour, int minute);
    }

    private final DateAndTimePickerView mDateAndTimePicker;
    private final OnDateAndTimeSetListener mCallBack;
    private DateAndTimePickerView.OnDateAndTimeChangeListener mOnDateAndTimeChangeListener;
    private DateAndTimePickerOnClickListener mOnClickListener;

    /**
     * @param context The context the dialog is to run in.
     * @param callBack How the parent is notified that the date is set.
     * @param dialogTitle not used
     * @param year The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth The initial day of the dialog.
     */
    public DateAndTimePickerDialog(Context context, OnDateAndTimeSetListener callBack,
            CharSequence dialogTitle, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
        this(context, 0, callBack, dialogTitle, year, monthOfYear, dayOfMonth, hour, minute);
    }

    /**
     * @param context The context the dialog is to run in.
     * @param theme not used
     * @param callBack How the parent is notified that the date is set.
     * @param dialogTitle not used
     * @param year The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth The initial day of the dialog.
     */
    public DateAndTimePickerDialog(Context context, int theme, OnDateAndTimeSetListener callBack,
            CharSequence dialogTitle, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
        super(context);
        mCallBack = callBack;

        Log.d(TAG, "year = " + year + "month = " + monthOfYear + "day = " + dayOfMonth + "hour = "
                + hour + "minute = " + minute);
        Context themeContext = getContext();

        int layoutResourceId = R.layout.calendar_date_and_time_picker_dialog;
        LayoutInflater inflater = (LayoutInflater) themeContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResourceId, null);
        setMyView(view);
        mDateAndTimePicker = (DateAndTimePickerView) view
                .findViewById(R.id.calendar_dateAndTimePickerView);

        if (mOnDateAndTimeChangeListener == null) {
            mOnDateAndTimeChangeListener = new DateAndTimePickerOnDateChangeListener();
        }
        mDateAndTimePicker.update(year, monthOfYear, dayOfMonth, hour, minute,
                mOnDateAndTimeChangeListener);

        // Day of year for the month-day view, in the given year, whose length sets the wheel's
        // range. monthOfYear is zero-based as in Calendar.MONTH. Month 2, day 1 is March 1,
        // which gives 60 in a non-leap year and 61 in a leap year. The default lenient Calendar
        // rolls day 31 of month 1 over into March.
        mDateAndTimePicker.updateDaySpinners();
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        mDateAndTimePicker.getMonthDayView().setValue(myCalendar.get(Calendar.DAY_OF_YEAR));
        if (mOnClickListener == null) {
            mOnClickListener = new DateAndTimePickerOnClickListener();
        }
        setButton(DialogInterface.BUTTON_POSITIVE, themeContext.getText(android.R.string.yes),
                mOnClickListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, themeContext.getText(android.R.string.cancel),
                mOnClickListener);
    }

    /****
     * get DateAndTimePickerView
     * 
     * @return DateAndTimePickerView
     */
    public DateAndTimePickerView getDatePicker() {
        return mDateAndTimePicker;
    }

    /**
     * Sets the current date.
     * 
     * @param year The date year.
     * @param monthOfYear The date month.
     * @param dayOfMonth The date day of month.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mDateAndTimePicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    private void tryNotifyDateSet() {
        if (mCallBack != null) {
            // Clearing focus first makes a field still being edited give up focus before the
            // values are read.
            mDateAndTimePicker.clearFocus();
            mCallBack.onDateAndTimeSet(mDateAndTimePicker, mDateAndTimePicker.getYear(),
                    mDateAndTimePicker.getMonth(), mDateAndTimePicker.getDayOfMonth(),
                    mDateAndTimePicker.getHour(), mDateAndTimePicker.getMinute());
        }
    }

    private class DateAndTimePickerOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button notifies the callback
            if (which == DialogInterface.BUTTON_POSITIVE) {
                tryNotifyDateSet();
            }
            // Both buttons dismiss here, since CalendarAlertDialog buttons do not dismiss on their
            // own.
            dialog.dismiss();
        }
    }

    private class DateAndTimePickerOnDateChangeListener implements
            DateAndTimePickerView.OnDateAndTimeChangeListener {

        @Override
        public void onDateAndTimeChanged(DateAndTimePickerView view, int year, int monthOfYear,
                int dayOfMonth, int hour, int minute) {
            // Each change is fed back into update() with the same listener, so the listener stays
            // attached after every change.
            mDateAndTimePicker.update(year, monthOfYear, dayOfMonth, hour, minute,
                    mOnDateAndTimeChangeListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Saved under "PICKER", the same key onRestoreInstanceState reads.
        state.putParcelable("PICKER", mDateAndTimePicker.onSaveInstanceState());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getParcelable gives null when the bundle has no "PICKER" entry.
        mDateAndTimePicker.onRestoreInstanceState(savedInstanceState.getParcelable("PICKER"));
    }

}
