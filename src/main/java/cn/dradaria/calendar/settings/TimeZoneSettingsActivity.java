/*
 * Settings screen for a home time zone, built from a preference XML with a switch under
 * KEY_HOME_TZ_ENABLED and a nested screen under KEY_HOME_TZ. The switch's state and the zone id
 * are both kept in CalendarSettingsActivity's shared preferences, and each change is pushed to
 * Utils.setTimeZone: the stored home zone when the switch is on, "auto" when it is off. onResume
 * reads the home zone, stores it when needed and shows it as a summary made of the short zone name
 * and a city from WorldclockDbHelper; onPreferenceChange rebuilds that summary when the nested
 * screen reports a change.
 */
package cn.dradaria.calendar.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.nubia.SwitchPreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import cn.dradaria.calendar.CalendarSettingsActivity;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.Utils;
import cn.dradaria.commonui.actionbar.app.ActionBar;
import cn.dradaria.commonui.preference.PreferenceActivity;

import java.util.TimeZone;

public class TimeZoneSettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    static final String KEY_HOME_TZ = "preferences_home_tz";
    public static final String KEY_HOME_TZ_ENABLED = "preferences_home_tz_enabled_1";

    private SwitchPreference mUseHomeTZ;
    private PreferenceScreen mHomeTZ;
    private CharSequence[][] mTimezones;
    private Context mContext;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.timezone_settings_preferences);
        mContext = this;
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        mUseHomeTZ = (SwitchPreference) preferenceScreen
                .findPreference(KEY_HOME_TZ_ENABLED);
        mUseHomeTZ.setOnPreferenceChangeListener(this);
        mHomeTZ = (PreferenceScreen) preferenceScreen
                .findPreference(KEY_HOME_TZ);
        mHomeTZ.setOnPreferenceChangeListener(this);
        // The switch is restored from CalendarSettingsActivity's preferences with false as the
        // default, so a first run shows it off.
        boolean checked = CalendarSettingsActivity.
                getSharedPreferences(this).getBoolean(KEY_HOME_TZ_ENABLED, false);
        Log.d("dlc:", "checked=" + checked);
        mUseHomeTZ.setChecked(checked);

        // Only the on state is applied here; when the switch is off, the nested screen keeps the
        // enabled state the XML gave it.
        if (checked) {
            mHomeTZ.setEnabled(true);
        }
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.nubia_action_bar));
            mActionBar.show();
        }
    }

    @Override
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

    /**
     * Returns true for the two preferences handled here so the framework accepts the change, and
     * false for any other preference.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        boolean handle = true;

        String tz;
        if (preference == mUseHomeTZ) {
            if ((Boolean) objValue) {
                // set home tz to current home city
                tz = getHomeTZ(mContext);
                // The flag is saved synchronously to the same preferences that onCreate reads it
                // from.
                CalendarSettingsActivity.getSharedPreferences(mContext)
                        .edit().putBoolean(KEY_HOME_TZ_ENABLED, true).commit();
                mHomeTZ.setEnabled(true);
            } else {
                // Turning the switch off passes "auto" instead of a zone id to Utils.setTimeZone;
                // the stored home zone itself is left unchanged.
                tz = "auto";
                CalendarSettingsActivity.getSharedPreferences(mContext)
                        .edit().putBoolean(KEY_HOME_TZ_ENABLED, false).commit();
                mHomeTZ.setEnabled(false);
            }
            Utils.setTimeZone(this, tz);
        } else if (preference == mHomeTZ) {
            // The new value in objValue is not used: the zone is reread from preferences, written
            // back, and shown as "(short name) city". If no entry of R.array.cities_tz matches,
            // the city part is empty and the summary ends after ") ".
            tz = getHomeTZ(mContext);
            setHomeTZ(mContext, tz);
            TimeZone timeZone = TimeZone.getTimeZone(tz);
            String homeTZStr = "(" + timeZone.getDisplayName(false, TimeZone.SHORT) + ") "
                    + WorldclockDbHelper.getHomeCityByTimeZone(mContext, tz);
            mHomeTZ.setSummary(homeTZStr);
            Utils.setTimeZone(this, tz);

            // The first change made here also sets the default home time zone flag through Utils.
            if (!Utils.hasDefaultHomeTimezone(getApplicationContext())) {
                Utils.setDefaultHomeTimezone(getApplicationContext(), true);
            }
        } else {
            handle = false;
        }

        return handle;
    }

    /**
     * set home time zone
     *
     * @param context
     * @param tz
     */
    public static void setHomeTZ(Context context, String tz) {
        // commit writes synchronously; the key is the same one getHomeTZ reads.
        try {
            CalendarSettingsActivity.getSharedPreferences(context)
                    .edit().putString(KEY_HOME_TZ, tz).commit();
        } catch (NumberFormatException ne) {
        }
    }

    /**
     * Gets the home time zone
     *
     * @param context
     * @return the home time zone
     */
    public String getHomeTZ(Context context) {
        // The fallback string comes from the application context's resources, whatever context is
        // passed in.
        return CalendarSettingsActivity.getSharedPreferences(context)
                .getString(KEY_HOME_TZ, getApplicationContext().getResources()
                        .getString(cn.dradaria.calendarcommon.R.string.preferences_home_tz_default));
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* check whether the home time zone is still the default one */
        String homeTZ = getHomeTZ(mContext);

        TimeZone timeZone;
        String homeTZStr;

        // The comparison ignores case; on a match the exact default string is stored, so the key
        // holds a value even before the user has chosen a zone.
        if (getApplicationContext().getResources()
                .getString(cn.dradaria.calendarcommon.R.string.preferences_home_tz_default)
                .equalsIgnoreCase(homeTZ)) {
            setHomeTZ(mContext, getApplicationContext().getResources()
                    .getString(cn.dradaria.calendarcommon.R.string.preferences_home_tz_default));
            // An id that TimeZone does not recognize yields the GMT zone, so its short name is
            // shown.
            timeZone = TimeZone.getTimeZone(homeTZ);
            homeTZStr = timeZone.getDisplayName(false, TimeZone.SHORT);

            // With no short name the summary is only the city, which is empty when no listed city
            // has this zone.
            if (!TextUtils.isEmpty(homeTZStr)) {
                mHomeTZ.setSummary("(" + homeTZStr + ") "
                        + WorldclockDbHelper.getHomeCityByTimeZone(mContext, homeTZ));
            } else {
                mHomeTZ.setSummary(WorldclockDbHelper.getHomeCityByTimeZone(mContext, homeTZ));
            }
            Utils.setTimeZone(this, getHomeTZ(mContext));

        } else {
            timeZone = TimeZone.getTimeZone(homeTZ);
            homeTZStr = timeZone.getDisplayName(false, TimeZone.SHORT);
            if (!TextUtils.isEmpty(homeTZStr)) {
                mHomeTZ.setSummary("(" + homeTZStr + ") "
                        + WorldclockDbHelper.getHomeCityByTimeZone(mContext, homeTZ));
            } else {
                mHomeTZ.setSummary(WorldclockDbHelper.getHomeCityByTimeZone(mContext, homeTZ));
            }
            Utils.setTimeZone(this, homeTZ);
        }

        // Until the default home time zone flag is set, each resume stores the current home zone,
        // so a value read from the resource default gets persisted.
        if (!Utils.hasDefaultHomeTimezone(getApplicationContext())) {
            setHomeTZ(mContext, getHomeTZ(mContext));
        }

    }
}
