/*
 * Stand-in for the maker's UI library (not served anywhere): an Activity whose support action bar
 * hands on to the framework's action bar.
 */
package cn.dradaria.commonui.actionbar.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
