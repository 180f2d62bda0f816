/*
 * Tests the combined date and time picker dialog and the calendar alert dialog inside a plain host
 * activity. show builds the picker with a listener that stores the reported values in mSet, so
 * mSet stays null until a positive button reports. wheel and text read the picker's wheels and its
 * summary line, turn moves a wheel one step and lets it settle, and press clicks a button and
 * drains the looper. Month arguments are zero-based while the reported month is one-based: 2 is
 * given and 3 reported.
 */
package cn.dradaria.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {
    private Activity mActivity;
    private int[] mSet;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DateAndTimePickerDialog show(int year, int month, int day, int hour, int minute) {
        DateAndTimePickerDialog dialog = new DateAndTimePickerDialog(mActivity,
                new DateAndTimePickerDialog.OnDateAndTimeSetListener() {
                    @Override
                    public void onDateAndTimeSet(DateAndTimePickerView view, int y, int m, int d,
                            int h, int min) {
                        mSet = new int[] {y, m, d, h, min};
                    }
                }, null, year, month, day, hour, minute);
        dialog.show();
        // Drains the main looper so the wheels and the summary text are set before anything reads
        // them.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private WheelView wheel(DateAndTimePickerDialog dialog, int id) {
        return (WheelView) dialog.getDatePicker().findViewById(id);
    }

    private String text(DateAndTimePickerDialog dialog) {
        return ((TextView) dialog.getDatePicker().findViewById(R.id.calendar_remind_date))
                .getText().toString();
    }

    /** Turns the wheel one step forward, as a key press does, and lets its scroll run out. */
    private static void turn(WheelView wheel) {
        // A down key pressed and released advances the wheel by one item.
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // Five rounds of 100 ms of looper time, each followed by computeScroll, give the scroll
        // 500 ms to settle on its new value.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            wheel.computeScroll();
        }
    }

    private void press(DateAndTimePickerDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsDateAndTimeAndReportsTurnedDayOnYes() {
        DateAndTimePickerDialog dialog = show(2026, 2, 1, 10, 30);
        WheelView day = wheel(dialog, R.id.month_day_spinner);
        assertEquals(60, day.getValue()); // March 1 in a year of 365 days
        assertEquals(10, wheel(dialog, R.id.hour_spinner).getValue());
        assertEquals(30, wheel(dialog, R.id.minute_spinner).getValue());
        // The summary shows the date, then the weekday, then the time in twelve-hour form with AM
        // or PM written before the hour.
        assertEquals("Mar 1, 2026   Sunday   AM10 : 30", text(dialog));

        turn(day);
        // One step moves the day-of-year value from 60 to 61, and the summary follows with the
        // next date and weekday.
        assertEquals(61, day.getValue());
        assertEquals("Mar 2, 2026   Monday   AM10 : 30", text(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The reported month is one-based, and the day is the one the wheel was turned to.
        assertEquals("[2026, 3, 2, 10, 30]", java.util.Arrays.toString(mSet));
        assertFalse(dialog.isShowing());

        // In a leap year, other than the current one, March 1 is day 61.
        assertEquals(61, wheel(show(2028, 2, 1, 10, 30), R.id.month_day_spinner).getValue());
    }

    @Test
    public void cancelReportsNothing() {
        DateAndTimePickerDialog dialog = show(2026, 2, 1, 10, 30);
        // The negative button closes the dialog without calling the listener.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(mSet);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hourWheelPassesNoonInTwelveHourFormAndIsReportedAsHourOfDay() {
        DateAndTimePickerDialog dialog = show(2026, 2, 1, 11, 0);
        assertEquals(11, wheel(dialog, R.id.hour_spinner).getValue());
        assertTrue(text(dialog), text(dialog).endsWith("AM11 : 00"));

        // From 11 AM, one step passes noon, shown as PM12. One more gives PM01, which is reported
        // as hour 13 in 24-hour form.
        turn(wheel(dialog, R.id.hour_spinner));
        assertTrue(text(dialog), text(dialog).endsWith("PM12 : 00"));
        turn(wheel(dialog, R.id.hour_spinner));
        // The minute wheel moves on its own, from 00 to 01.
        turn(wheel(dialog, R.id.minute_spinner));
        assertTrue(text(dialog), text(dialog).endsWith("PM01 : 01"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[2026, 3, 1, 13, 1]", java.util.Arrays.toString(mSet));

        dialog = show(2026, 2, 1, 0, 30);
        // Hour 0 is shown as AM12 yet reported back as 0.
        assertTrue(text(dialog), text(dialog).endsWith("AM12 : 30"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[2026, 3, 1, 0, 30]", java.util.Arrays.toString(mSet));
    }

    @Test
    public void dayWheelTurnedPastYearEndGoesToNextYear() {
        DateAndTimePickerDialog dialog = show(2026, 11, 31, 9, 0);
        // One step past the last day of the year wraps the day value to 1, and the reported date
        // moves into the next year, month 1, day 1.
        turn(wheel(dialog, R.id.month_day_spinner));
        assertEquals(1, wheel(dialog, R.id.month_day_spinner).getValue());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[2027, 1, 1, 9, 0]", java.util.Arrays.toString(mSet));
    }

    @Test
    public void alertDialogShowsTitleMessageButtonsAndReportsChosenItem() {
        // Button callbacks carry negative which values and item clicks carry the item position, so
        // index 0 keeps the last button and index 1 the last item.
        final int[] clicked = {-1, -1};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked[which < 0 ? 0 : 1] = which;
            }
        };
        CalendarAlertDialog dialog = new CalendarAlertDialog(mActivity)
                .setMyTitle("Repeat")
                .setMyMessage("How often?")
                .setMySingleChoiceItems(new CharSequence[] {"Once", "Daily", "Weekly"}, 0, listener)
                .setMyPositiveButton("OK", listener)
                .setMyNegativeButton("", listener);
        dialog.show();
        ShadowLooper.idleMainLooper();
        View root = dialog.getWindow().getDecorView();
        assertEquals("Repeat", ((TextView) root.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("How often?", ((TextView) root.findViewById(R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // The single-choice list is the first child of the custom frame, and item 0 starts out
        // checked.
        ListView list = (ListView) ((android.view.ViewGroup) root.findViewById(R.id.custom)).getChildAt(0);
        assertEquals(0, list.getCheckedItemPosition());
        // Clicking item 2 reports 2 and moves the check to it, and the dialog stays open.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, clicked[1]);
        assertEquals(2, list.getCheckedItemPosition());
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);

        // Shown again, a dialog keeps one custom title and one list.
        TextView title = new TextView(mActivity);
        // Showing, dismissing and showing again must not add a second title or list: the custom
        // frame still holds one child, and the custom title is shown.
        CalendarAlertDialog again = new CalendarAlertDialog(mActivity).setMyCustomTitle(title)
                .setMyItems(new CharSequence[] {"Once", "Daily"}, listener);
        again.show();
        again.dismiss();
        again.show();
        ShadowLooper.idleMainLooper();
        assertTrue(title.isShown());
        assertEquals(1, ((android.view.ViewGroup) again.getWindow().getDecorView()
                .findViewById(R.id.custom)).getChildCount());
    }
}
