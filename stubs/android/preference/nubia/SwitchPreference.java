/*
 * Stand-in for the vendor ROM's switch preference (not in AOSP or any served package): the
 * framework's SwitchPreference.
 */
package android.preference.nubia;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {
    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
