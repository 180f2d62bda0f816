/*
 * Lets the user pick a default reminder setting from nine radio buttons and stores the choice as a
 * string under CalendarSettingsActivity.KEY_DEFAULT_REMINDERTIMER in the preferences returned by
 * CalendarSettingsActivity.getSharedPreferences. onCreate styles the action bar and inflates the
 * layout, then onBindView checks the button that matches the stored value and starts listening for
 * changes. getReminderTimeCheckIdByTime and the listener's switch are the two directions of one
 * mapping between button ids and the strings "-1", "0", "5", "10", "15", "30", "60", "1440" and
 * "10080", so a new option must be added to both. The home button closes the screen.
 */
package cn.dradaria.calendar.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import cn.dradaria.calendar.CalendarSettingsActivity;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.commonui.actionbar.app.ActionBar;
import cn.dradaria.commonui.actionbar.app.ActionBarActivity;

public class ReminderDefaultTimeActivity extends ActionBarActivity {
    private ActionBar mActionBar;
    private RadioGroup mRadioGroup;
    /**
     * Set to this activity in onCreate; the preference helpers use it to reach the shared
     * preferences.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
        mContext = this;
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.nubia_action_bar));
            mActionBar.show();
        }
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        // The layout must be set before findViewById, which otherwise finds no radio group.
        setContentView(R.layout.reminder_default_time);
        mRadioGroup = (RadioGroup) findViewById(R.id.reminder_default_time_radio_group);
        onBindView();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Checks the button first and attaches the listener afterwards, so the initial check made from
     * the stored value does not fire the listener and write the same value back. A missing
     * preference reads as "-1" and selects radiobutton1.
     */
    private void onBindView() {
        mRadioGroup.check(getReminderTimeCheckIdByTime(Integer.parseInt(getReminderTime())));
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // A checkedId outside the nine buttons matches no case and stores nothing.
                        switch (checkedId) {
                            case R.id.radiobutton1:
                                setReminderTime("-1");
                                break;
                            case R.id.radiobutton2:
                                setReminderTime("0");
                                break;
                            case R.id.radiobutton3:
                                setReminderTime("5");
                                break;
                            case R.id.radiobutton4:
                                setReminderTime("10");
                                break;
                            case R.id.radiobutton5:
                                setReminderTime("15");
                                break;
                            case R.id.radiobutton6:
                                setReminderTime("30");
                                break;
                            case R.id.radiobutton7:
                                setReminderTime("60");
                                break;
                            case R.id.radiobutton8:
                                setReminderTime("1440");
                                break;
                            case R.id.radiobutton9:
                                setReminderTime("10080");
                                break;
                        }
                    }
                });
    }

    /**
     * Maps a stored value back to its button. The id starts as radiobutton1, so any value outside
     * the nine cases, for example 20, also selects radiobutton1.
     */
    private int getReminderTimeCheckIdByTime(int time) {
        int id = R.id.radiobutton1;
        switch (time) {
            case -1:
                id = R.id.radiobutton1;
                break;
            case 0:
                id = R.id.radiobutton2;
                break;
            case 5:
                id = R.id.radiobutton3;
                break;
            case 10:
                id = R.id.radiobutton4;
                break;
            case 15:
                id = R.id.radiobutton5;
                break;
            case 30:
                id = R.id.radiobutton6;
                break;
            case 60:
                id = R.id.radiobutton7;
                break;
            case 1440:
                id = R.id.radiobutton8;
                break;
            case 10080:
                id = R.id.radiobutton9;
                break;
        }
        return id;
    }

    /**
     * Returns the stored string, or "-1" when none has been saved; onBindView parses it as an int.
     */
    private String getReminderTime() {
        return CalendarSettingsActivity.getSharedPreferences(mContext)
                .getString(CalendarSettingsActivity.KEY_DEFAULT_REMINDERTIMER, "-1");
    }

    /**
     * commit writes synchronously, so the value is on disk when the listener returns.
     */
    private void setReminderTime(String timeSetting) {
        try {
            CalendarSettingsActivity.getSharedPreferences(mContext)
                    .edit().putString(CalendarSettingsActivity.KEY_DEFAULT_REMINDERTIMER, timeSetting).commit();
        } catch (NumberFormatException ne) {
        }
    }

    /**
     * The up arrow arrives as android.R.id.home and closes this screen; every other item goes to
     * the superclass.
     */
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
