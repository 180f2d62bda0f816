package cn.dradaria.calendar.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import cn.dradaria.calendar.CalendarRingtonePreference;
import cn.dradaria.calendar.CalendarSettingsActivity;
import cn.dradaria.calendar.commonwidget.CalendarReminderTypePreference;
import cn.dradaria.calendar.preset.R;

/*
 *Class used for modifying reminder preference setting
 */
public class ReminderPreferenceFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = "psq";
    /* no reminder preferences key */
    private static final String KEY_NO_RENMINDER = "preference_no_reminder";
    /* if use notification reminder */
    private static final String KEY_NOTIFICATION_RENMINDER = "preference_notification_reminder";
    /* default alarm reminder preferences key */
    private static final String KEY_ALARM_RENMINDER = "preferences_alarm_reminder";
    /* pop_up Window reminder preferences key */
    private static final String KEY_POP_RENMINDER = "preferences_pop_reminder";
    /* calendar ring tone preferences key */
    private static final String KEY_ALERT_RINGTONE = "preferences_alerts_ringtone";
    /* calendar alert VibrateType preferences key */
    private static final String KEY_VIBRATE_TYPE = "preferences_alerts_vibrateWhen";
    /* no reminder type setting */
    private CalendarReminderTypePreference mNoReminderTypePreference;
    /* notification reminder type setting */
    private CalendarReminderTypePreference mNoticationReminderTypePreference;
    /* default alarm reminder type setting */
    private CalendarReminderTypePreference mAlarmReminderTypePreference;
    /* pop_up window reminder type setting */
    private CalendarReminderTypePreference mPopReminderTypePreference;
    /* CalendarRingtonePreference */
    private CalendarRingtonePreference mAlertRingTonePreference;
    /* alert vibrate type setting */
    private ListPreference mVibratePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(CalendarSettingsActivity.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.reminder_settings_preferences);
        initPreference();
    }

    /**
     * Each findPreference result is used without a null check, so every key must exist in
     * reminder_settings_preferences or this throws. Only the vibrate, ringtone and alarm
     * preferences get this fragment as listener. The notification, pop and no-reminder ones are
     * looked up but react to nothing here.
     */
    private void initPreference() {
        mVibratePreference = (ListPreference) findPreference(KEY_VIBRATE_TYPE);
        // The summary shows the label of the current entry from the start. onPreferenceChange
        // keeps it in step.
        mVibratePreference.setSummary(mVibratePreference.getEntry());
        mVibratePreference.setOnPreferenceChangeListener(this);
        mAlertRingTonePreference = (CalendarRingtonePreference) findPreference(KEY_ALERT_RINGTONE);
        mAlertRingTonePreference.setOnPreferenceChangeListener(this);
        mAlarmReminderTypePreference = (CalendarReminderTypePreference) findPreference(KEY_ALARM_RENMINDER);
        mAlarmReminderTypePreference.setOnPreferenceChangeListener(this);
        mNoticationReminderTypePreference = (CalendarReminderTypePreference) findPreference(KEY_NOTIFICATION_RENMINDER);
        mPopReminderTypePreference = (CalendarReminderTypePreference) findPreference(KEY_POP_RENMINDER);
        mNoReminderTypePreference = (CalendarReminderTypePreference) findPreference(KEY_NO_RENMINDER);
        // The ringtone preference starts hidden. It comes back only when the alarm reminder value
        // turns true.
        getPreferenceScreen().removePreference(mAlertRingTonePreference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // The vibrate value is set by hand because this method returns false for it, and that
        // tells the framework not to store the new value itself.
        if (preference == mVibratePreference) {
            mVibratePreference.setValue((String) objValue);
            mVibratePreference.setSummary(mVibratePreference.getEntry());
        }
        if (preference == mAlarmReminderTypePreference) {
            // objValue is read through toString, so both a Boolean and a "true"/"false" string
            // work here.
            if (Boolean.parseBoolean(objValue.toString())) {
                getPreferenceScreen().addPreference(mAlertRingTonePreference);
            } else {
                getPreferenceScreen().removePreference(mAlertRingTonePreference);
            }
        }
        // The ringtone and alarm reminder changes are accepted, so the framework stores them.
        return preference != mVibratePreference;
    }

}
