/*
 * Delegates to CalendarSettingsActivity.getSharedPreferences, so every caller reads preferences
 * through the same lookup as the settings screen.
 */
package cn.dradaria.calendar;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, in the file the settings screen writes. */
public class GeneralPreferences {
    public static SharedPreferences getSharedPreferences(Context context) {
        return CalendarSettingsActivity.getSharedPreferences(context);
    }
}
