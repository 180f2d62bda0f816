/*
 * A check box preference for one reminder type; a click always applies the toggle.
 */
package cn.dradaria.calendar.commonwidget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * A reminder type row that can be checked. A click turns it over and stores the new state, then
 * reports the new state to the change listener.
 */
public class CalendarReminderTypePreference extends CheckBoxPreference {
    public CalendarReminderTypePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // The stock order asks the listener first and lets it veto. Here the state is saved before
        // the listener runs and its return value is ignored, so a listener can't block the change.
        boolean newValue = !isChecked();
        setChecked(newValue);
        callChangeListener(newValue);
    }
}
