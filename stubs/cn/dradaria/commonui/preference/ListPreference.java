/*
 * Stand-in for the maker's UI library (not served anywhere): the framework's ListPreference.
 */
package cn.dradaria.commonui.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference {
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
