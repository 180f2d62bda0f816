/*
 * A RingtonePreference for the alarm ringtone; its two-argument constructor lets it be inflated
 * from preference XML.
 */
package cn.dradaria.calendar;

import android.content.Context;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

/** The alarm ringtone row of the settings screens. */
public class CalendarRingtonePreference extends RingtonePreference {
    public CalendarRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
