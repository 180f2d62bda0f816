/*
 * Stand-in for the maker's UI library (not served anywhere): the framework's PreferenceActivity
 * with the support action bar of the library.
 */
package cn.dradaria.commonui.preference;

import cn.dradaria.commonui.actionbar.app.ActionBar;

public class PreferenceActivity extends android.preference.PreferenceActivity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
