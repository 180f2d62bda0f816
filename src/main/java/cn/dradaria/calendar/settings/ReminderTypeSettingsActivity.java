/*
 * Hosts ReminderPreferenceFragment, where the reminder type settings are edited. onCreate inflates
 * a layout, shows an action bar with an up arrow and a title but no home icon, applies the status
 * bar color through Utils, and puts a new fragment into android.R.id.content. The up arrow
 * finishes the activity.
 */
package cn.dradaria.calendar.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.Utils;

/*
 * reminder type setting of calendar setting
 */
public class ReminderTypeSettingsActivity extends Activity {

    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_type_settings_layout);
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.show();
        }
        Utils.setStatusBarColor(this);
        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();
        ReminderPreferenceFragment rpf = new ReminderPreferenceFragment();
        // replace removes any fragment already in the container before adding this one, and a new
        // fragment is committed every time onCreate runs.
        fragTran.replace(android.R.id.content, rpf);
        fragTran.commit();

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handle;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(item);

        }
        return handle;
    }

}
