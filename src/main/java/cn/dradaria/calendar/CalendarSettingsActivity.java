/*
 * Settings screen for the calendar app, built on a preference hierarchy inflated from XML and
 * backed by one private shared-preferences file. The static helper and the PreferenceManager both
 * use that file's name. onCreate inflates the hierarchy and calls initPrefrence, which finds each
 * preference, loads its stored value and hides entries that should not show. Change listeners are
 * attached in onResume and cleared in onPause; onPreferenceChange stores each accepted value
 * itself and returns false. The music entry starts an external picker, and onActivityResult stores
 * either the chosen URI or a silent flag that the click handler reads back next time.
 */
package cn.dradaria.calendar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.nubia.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;

import cn.dradaria.calendarcommon.R;
import cn.dradaria.commonui.actionbar.app.ActionBar;
import cn.dradaria.commonui.preference.ListPreference;
import cn.dradaria.commonui.preference.PreferenceActivity;

public class CalendarSettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String KEY_WEEK_STARTDAY = "preferences_week_start_day";

    public static final String KEY_VIBRATE_TYPE = "preferences_alerts_vibrate";

    public static final String KEY_POP_RENMINDER = "preferences_pop_window";

    public static final String KEY_ALERT_RINGTONE = "preferences_alerts_ringtone";

    /**
     * Read together with KEY_MUSIC_SILENT: when the silent flag is true the stored URI string is
     * ignored and the selection counts as silent.
     */
    public static final String KEY_MUSIC_RINGTONE = "preferences_music_ringtone";

    public static final String KEY_MUSIC_SILENT = "preferences_music_silent";

    public static final String KEY_DEFAULT_REMINDERTIMER = "preferences_default_reminder";

    public static final String KEY_CALENDAR_VISBLE_SETTINGS= "preferences_calendar_visible_settings";

    public static final String KEY_TIMEZONE_SETTINGS = "preferences_timezone_settings";

    // Request code for the music picker
    private static final int REQUEST_CODE_MUSIC_PICK = 1;

    private static final int REMINDER_TIME_REQUEST_CODE = 0;

    /**
     * Only used here to load the values array in initPrefrence, where the result is discarded.
     */
    public static int mReminderTimeValuesId = R.array.preferences_default_reminder_values;

    private static int mReminderTimeEntriesId = R.array.preferences_default_reminder_labels;

    private static int DEFAULT_REMINDER_TIME_TYPE = 5;

    public static final String SHARED_PREFS_NAME = "cn.dradaria.calendar_preferences";

    /**
     * Sent as the URL_VALUE extra to the music picker in place of a ringtone URI when the silent
     * flag is set.
     */
    private static final String SILENT_ITEM = "content://media/internal/audio/media/10000";

    private ListPreference mWeekStartDayListPreference;

    private SwitchPreference mVibratePreference;

    private SwitchPreference mPopReminderTypePreference;

    private RingtonePreference mAlertRingTonePreference;

    private PreferenceScreen mMusicRingTonePreference;

    private PreferenceScreen mReminderTimeListPreference;

    private PreferenceScreen mCalendarVisibleSettings;

    private PreferenceScreen mTimeZoneSettings;

    private String mRingtoneTitle;

    private Context mContext;

    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must run before initPrefrence, because every findPreference call there needs the
        // inflated hierarchy.
        addPreferencesFromResource(cn.dradaria.calendar.preset.R.xml.general_preferences);

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            // DISPLAY_HOME_AS_UP stays on after the home icon is hidden, so the up affordance
            // remains and onOptionsItemSelected handles it by finishing.
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setBackgroundDrawable(getResources().getDrawable(
                    cn.dradaria.calendar.preset.R.drawable.nubia_action_bar));
            mActionBar.show();
        }
        initPrefrence(this);
    }

    public void initPrefrence(Context context) {
        PreferenceManager preferenceManager = getPreferenceManager();
        // Points the framework's own preference storage at the same file that the static
        // getSharedPreferences opens, so both read and write one set of values.
        preferenceManager.setSharedPreferencesName(SHARED_PREFS_NAME);

        getResources().getTextArray(mReminderTimeValuesId);
        getResources().getTextArray(mReminderTimeEntriesId);

        mReminderTimeListPreference = (PreferenceScreen) findPreference(KEY_DEFAULT_REMINDERTIMER);
        mReminderTimeListPreference
                .setOnPreferenceChangeListener(this);

        mWeekStartDayListPreference = (ListPreference) findPreference(KEY_WEEK_STARTDAY);
        // With no stored value, "-1" is passed to setValue, and the summary is whatever entry the
        // list maps to that value.
        String weekStartDay = getSharedPreferences(context).getString(KEY_WEEK_STARTDAY, "-1");

        mWeekStartDayListPreference.setValue(weekStartDay);
        mWeekStartDayListPreference.setSummary(mWeekStartDayListPreference.getEntry());

        mVibratePreference = (SwitchPreference) findPreference(KEY_VIBRATE_TYPE);
        boolean bVibrate = getSharedPreferences(context).getBoolean(KEY_VIBRATE_TYPE, true);
        mVibratePreference.setChecked(bVibrate);
        // Writes the value just read back to the file, so a missing key is stored as its default
        // of true.
        getSharedPreferences(context).edit().putBoolean(KEY_VIBRATE_TYPE, bVibrate).commit();

        mPopReminderTypePreference = (SwitchPreference) findPreference(KEY_POP_RENMINDER);
        boolean bReminder = getSharedPreferences(context).getBoolean(KEY_POP_RENMINDER, true);
        mPopReminderTypePreference.setChecked(bReminder);
        getSharedPreferences(context).edit().putBoolean(KEY_POP_RENMINDER, bReminder).commit();

        mAlertRingTonePreference = (CalendarRingtonePreference) findPreference(KEY_ALERT_RINGTONE);

        mMusicRingTonePreference = (PreferenceScreen) findPreference(KEY_MUSIC_RINGTONE);
        mMusicRingTonePreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The picker is found only through this custom action; if no activity
                        // handles it, the ActivityNotFoundException below is printed and the click
                        // does nothing else.
                        Intent intent = new Intent();
                        try {
                            intent.setAction("android.intent.action.NUBIA_MUSIC_PICK");
                            // With no default alarm ringtone, the else branch launches the picker
                            // without a URL_VALUE extra, so it gets no current selection.
                            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                                    RingtoneManager.TYPE_ALARM);
                            if (uri != null) {
                                String defaultRingTone = RingtoneManager.getActualDefaultRingtoneUri(
                                        mContext, RingtoneManager.TYPE_ALARM).toString();
                                String ringTone = getSharedPreferences(mContext ).getString(
                                        KEY_MUSIC_RINGTONE, defaultRingTone);
                                boolean silent = getSharedPreferences(mContext ).getBoolean(
                                        KEY_MUSIC_SILENT,false);
                                // A stored value equal to the system's default-alarm alias is
                                // replaced by the concrete alarm URI it currently resolves to, so
                                // the picker gets a real item.
                                if (Settings.System.DEFAULT_ALARM_ALERT_URI.toString().equals(ringTone)) {
                                    ringTone = RingtoneManager.getActualDefaultRingtoneUri(
                                            CalendarSettingsActivity.this, RingtoneManager.TYPE_ALARM)
                                                    .toString();
                                }
                                Uri ringtoneUri = Uri.parse(ringTone);
                                if (silent) {
                                   ringtoneUri = null;
                                }
                                intent.putExtra("URL_VALUE", ringtoneUri == null ? SILENT_ITEM : ringtoneUri.toString());
                                intent.putExtra("music_type", RingtoneManager.TYPE_ALARM);
                                startActivityForResult(intent, REQUEST_CODE_MUSIC_PICK);
                            } else {
                                intent.putExtra("music_type", RingtoneManager.TYPE_ALARM);
                                startActivityForResult(intent, REQUEST_CODE_MUSIC_PICK);
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Returning false reports the click as not handled by this listener.
                        return false;
                    }
                });

        // Falls back to an empty string when the device has no default alarm URI, and this empty
        // string becomes the default for KEY_MUSIC_RINGTONE.
        String defaultRingToneString = "";
        Uri alarmDefaultUri=RingtoneManager.getActualDefaultRingtoneUri(
                mContext, RingtoneManager.TYPE_ALARM);
        if (alarmDefaultUri != null) {
            defaultRingToneString = alarmDefaultUri.toString();
        }
        String ringToneString = getSharedPreferences(mContext ).getString(KEY_MUSIC_RINGTONE,
                defaultRingToneString);
        boolean silent = getSharedPreferences(mContext ).getBoolean(
                KEY_MUSIC_SILENT,false);
        Uri ringtoneUri = Uri.parse(ringToneString);
        // ringtoneUri becomes null only through the silent flag, because Uri.parse returns a Uri
        // for any non-null string.
        if (silent) {
           ringtoneUri = null;
        }
        String ringtoneTitle;
        if (ringtoneUri == null) {
            ringtoneTitle = getResources()
                    .getString(cn.dradaria.calendar.preset.R.string.silent_ringtone);
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
            ringtoneTitle = ringtone.getTitle(this);
        }

        mMusicRingTonePreference.setSummary(ringtoneTitle);

        PreferenceCategory generalSetup = (PreferenceCategory) findPreference("calendar_settings_general_setup");
        // Vibrate and music only apply while pop-up reminders are on, so they start hidden when
        // that switch is stored as off; onPreferenceChange adds them back.
        if (!bReminder) {
            generalSetup.removePreference(mVibratePreference);
            generalSetup.removePreference(mMusicRingTonePreference);
        }

        // The alert ringtone entry is always removed from view, but the field keeps the object, so
        // onResume and onPreferenceChange can still set its summary.
        generalSetup.removePreference(mAlertRingTonePreference);

        mCalendarVisibleSettings = (PreferenceScreen) findPreference(KEY_CALENDAR_VISBLE_SETTINGS);
        mCalendarVisibleSettings.setLayoutResource(cn.dradaria.calendar.preset.R.layout.nubia_calendar_preference);

        mTimeZoneSettings = (PreferenceScreen) findPreference(KEY_TIMEZONE_SETTINGS);
        mTimeZoneSettings.setLayoutResource(cn.dradaria.calendar.preset.R.layout.nubia_calendar_preference);
    }

    private String getReminderTime(Context context) {
        // "-2" is the sentinel for no stored value, which onResume checks to detect a first
        // launch.
        return getSharedPreferences(context).getString(
                KEY_DEFAULT_REMINDERTIMER, "-2");
    }

    /**
     * Stores the reminder time as a string of minutes, for example "15", which onResume parses
     * back to an int.
     */
    private void setReminderTime(Context context, String stockTime) {
        try {
            getSharedPreferences(context).edit()
                    .putString(KEY_DEFAULT_REMINDERTIMER, stockTime).commit();
        } catch (NumberFormatException e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called with this in onResume and with null in onPause, so these three preferences report
     * changes only while the activity is in the foreground.
     */
    private void setPreferenceListeners(Preference.OnPreferenceChangeListener value) {
        mWeekStartDayListPreference.setOnPreferenceChangeListener(value);
        mVibratePreference.setOnPreferenceChangeListener(value);
        mPopReminderTypePreference.setOnPreferenceChangeListener(value);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.d("dulichao:","CalendarSettingsActivity onPreferenceChange value="+newValue);
        // Changes to the reminder-time entry are accepted here but nothing is stored; its summary
        // is set from the stored value in onResume.
        if (preference == mReminderTimeListPreference) {

        } else if (preference == mWeekStartDayListPreference) {
            // The value and summary are set by hand because returning false at the end stops the
            // framework from applying and storing newValue.
            mWeekStartDayListPreference.setValue((String) newValue);
            mWeekStartDayListPreference.setSummary(mWeekStartDayListPreference.getEntry());

            getSharedPreferences(mContext).edit()
            .putString(KEY_WEEK_STARTDAY, (String) newValue).commit();
        } else if (mVibratePreference == preference) {
            mVibratePreference.setChecked((Boolean) newValue);
            getSharedPreferences(mContext).edit()
            .putBoolean(KEY_VIBRATE_TYPE, (Boolean) newValue).commit();
        } else if (mPopReminderTypePreference == preference) {
            mPopReminderTypePreference.setChecked((Boolean) newValue);

            getSharedPreferences(mContext).edit()
            .putBoolean(KEY_POP_RENMINDER, (Boolean) newValue).commit();

            PreferenceCategory generalSetup = (PreferenceCategory) findPreference("calendar_settings_general_setup");
            // setOrder places vibrate at position 2 and music at position 3 when they are added
            // back, matching the slots they held before removal.
            if ((Boolean) newValue) {
                mVibratePreference.setOrder(2);
                mMusicRingTonePreference.setOrder(3);
                generalSetup.addPreference(mVibratePreference);
                generalSetup.addPreference(mMusicRingTonePreference);
            } else {
                generalSetup.removePreference(mVibratePreference);
                generalSetup.removePreference(mMusicRingTonePreference);
                // Turning pop-up reminders off resets the stored vibrate flag to true, though the
                // detached switch keeps its old checked state until initPrefrence runs again.
                getSharedPreferences(mContext).edit()
                .putBoolean(KEY_VIBRATE_TYPE, true).commit();
            }
        } else if (mAlertRingTonePreference == preference) {
            setRingtoneLabel(mContext,mAlertRingTonePreference);
        }
        // False tells the framework not to store newValue; every branch above that stores a value
        // commits it itself.
        return false;
    }

    private void updateReminderChildPreferences(boolean visible) {
        if (visible) {
            mVibratePreference.setEnabled(true);
            mMusicRingTonePreference.setEnabled(true);
        } else {
            mVibratePreference.setEnabled(false);
            mMusicRingTonePreference.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("dulichao:","CalendarSettingsActivity onResume");
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        setPreferenceListeners(this);
        String reminderTime = getReminderTime(mContext);
        // A first launch stores 15 minutes and then shows its label; both branches parse the
        // stored string, so after this block it always holds a number.
        if ("-2".equalsIgnoreCase(reminderTime)) {
            // use default value,this is the first launch.
            setReminderTime(mContext, "15");
            mReminderTimeListPreference.setSummary(getReminderTimeSummaryByTime(Integer.parseInt(getReminderTime(mContext))));
        } else {
            mReminderTimeListPreference.setSummary(getReminderTimeSummaryByTime(Integer.parseInt(getReminderTime(mContext))));
        }
        // The alert ringtone summary is refreshed on every resume from KEY_ALERT_RINGTONE, which
        // shows the silent label when the stored string is empty.
        setRingtoneLabel(mContext, mAlertRingTonePreference);
    }

    // Maps a reminder time in minutes to its label
    protected CharSequence getReminderTimeSummaryByTime(int timeIndex) {
        // Maps a fixed set of minute counts to label positions: for example 60 gives entry 6, 60 *
        // 24 = 1440 gives entry 7 and 60 * 24 * 7 = 10080 gives entry 8. Any other value leaves
        // the result as an empty string.
        CharSequence[] reminderTimeEntries = getResources()
                .getTextArray(mReminderTimeEntriesId);
        CharSequence result = "";
        switch (timeIndex) {
        case -1:
            result = reminderTimeEntries[0];// never
            break;
        case 0:
            result = reminderTimeEntries[1];// Atthetime
            break;
        case 5:
            result = reminderTimeEntries[2];// 5minutesbefore
            break;
        case 10:
            result = reminderTimeEntries[3];// 10minutesbefore
            break;
        case 15:
            result = reminderTimeEntries[4];// 15minutesbefore
            break;
        case 30:
            result = reminderTimeEntries[5];// 30minutesbefore
            break;
        case 60:
        	result = reminderTimeEntries[6];// 1Hourbefore
            break;
        case 60 * 24:
            result = reminderTimeEntries[7];// 1Daybefore
            break;
        case 60 * 24 * 7:
            result = reminderTimeEntries[8];// 1Weekbefore
            break;
        }
        return result;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE with the same name set on the PreferenceManager, so values written here and
        // by the framework end up in one file.
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void setRingtoneLabel(Context context, RingtonePreference preference) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            // An empty string, the default when the key is missing, is shown as the silent label;
            // any other value is parsed as a URI and its title looked up.
            String ringtoneUri = prefs.getString(KEY_ALERT_RINGTONE, "");
            String ringtoneTitle;
            if ("".equals(ringtoneUri)) {
                ringtoneTitle = getResources()
                        .getString(cn.dradaria.calendar.preset.R.string.silent_ringtone);
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(
                        context, Uri.parse(ringtoneUri));
                ringtoneTitle = ringtone.getTitle(context);
            }
            preference.setSummary(ringtoneTitle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so the listener is only registered while the
        // activity is in the foreground.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        setPreferenceListeners(null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_MUSIC_PICK:
            // A null intent, for example when the picker is closed without a choice, leaves both
            // the summary and the stored values unchanged.
            if (data != null) {
                Uri uri = data.getData();
                // A result with no data URI counts as choosing silent: the summary becomes the
                // silent label, and below, an empty URI string and a silent flag of true are
                // stored.
                if (uri == null) {
                    mRingtoneTitle = getResources()
                            .getString(cn.dradaria.calendar.preset.R.string.silent_ringtone);
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            this, uri);
                    mRingtoneTitle = ringtone.getTitle(this);
                }
                mMusicRingTonePreference.setSummary(mRingtoneTitle);
                if (uri != null) {
                    // Storing the URI clears the silent flag, so the next click handler and
                    // initPrefrence use the chosen ringtone instead of the silent item.
                    getSharedPreferences(mContext).edit()
                    .putString(KEY_MUSIC_RINGTONE, uri.toString()).commit();
                    getSharedPreferences(mContext).edit()
                    .putBoolean(KEY_MUSIC_SILENT, false).commit();
                } else {
                    getSharedPreferences(mContext).edit()
                    .putString(KEY_MUSIC_RINGTONE, "").commit();
                    getSharedPreferences(mContext).edit()
                    .putBoolean(KEY_MUSIC_SILENT, true).commit();
                }
            }
            break;
        default:
            break;
        }
        // The superclass still gets every result, including ones for request codes this switch
        // does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
