/*
 * Robolectric tests for the calendar settings screen and the screens it opens. They tap list rows,
 * pick dialog entries and feed back activity results the way a user would, then read both the
 * summaries shown and the values kept in the store prefs() returns. Clicks and list rebuilds are
 * handled through the main looper, so the helpers idle it before and after each action. setUp
 * registers the providers and the default alarm sound before every test.
 */
package cn.dradaria.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import cn.dradaria.calendar.event.EventViewReminderMethodActivity;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.settings.ReminderDefaultTimeActivity;
import cn.dradaria.calendar.settings.ReminderTypeSettingsActivity;
import cn.dradaria.calendar.settings.TimeZoneSettingsActivity;
import cn.dradaria.calendar.util.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        StandIns.register();
    }

    /**
     * This is the same store the settings screen reads and writes, so a test can preset values
     * before launching a screen and check them afterwards.
     */
    private static SharedPreferences prefs() {
        return CalendarSettingsActivity.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps the row of a preference in the list on screen. */
    private static void tap(ListView list, Preference preference) {
        // The idle lets any pending list rebuild land first. The row is then found by identity,
        // and the test fails if the preference is not in the list, for example while a switch
        // hides it.
        shadowOf(getMainLooper()).idle();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no row for " + preference.getKey());
    }

    /** Picks an entry in the list dialog a tapped row opened. */
    private static void choose(int which) {
        // Takes the most recent dialog, which must be an AlertDialog with a list, and uses which
        // as both the position and the id of the click.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, which, which);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Collects the keys in the order shown, category rows included, so a comparison checks both
     * which rows are visible and where they sit.
     */
    private static List<String> keys(ListView list) {
        shadowOf(getMainLooper()).idle();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            keys.add(((Preference) list.getAdapter().getItem(i)).getKey());
        }
        return keys;
    }

    @Test
    public void settingsScreenShowsAndStoresItsRows() {
        CalendarSettingsActivity settings = Robolectric.buildActivity(CalendarSettingsActivity.class)
                .setup().get();
        Preference week = settings.findPreference(CalendarSettingsActivity.KEY_WEEK_STARTDAY);
        Preference pop = settings.findPreference(CalendarSettingsActivity.KEY_POP_RENMINDER);
        Preference music = settings.findPreference(CalendarSettingsActivity.KEY_MUSIC_RINGTONE);
        // Fresh values: the week start follows the locale, the default reminder is stored as "15",
        // and the ringtone summary is the file name of StandIns.ALARM_SOUND.
        assertEquals("Locale default", week.getSummary());
        assertEquals("15 minutes", settings.findPreference(
                CalendarSettingsActivity.KEY_DEFAULT_REMINDERTIMER).getSummary());
        assertEquals("15", prefs().getString(CalendarSettingsActivity.KEY_DEFAULT_REMINDERTIMER, null));
        assertEquals("Alarm_Classic.ogg", music.getSummary());

        ListView list = settings.getListView();
        List<String> all = keys(list);
        // Turning the pop-up reminder off stores false and shrinks the list to six rows; turning
        // it back on must restore the exact list that was there before.
        tap(list, pop);
        assertFalse(prefs().getBoolean(CalendarSettingsActivity.KEY_POP_RENMINDER, true));
        assertEquals(Arrays.asList("calendar_settings_general_setup", "preferences_week_start_day",
                "preferences_pop_window", "preferences_default_reminder",
                "preferences_calendar_visible_settings", "preferences_timezone_settings"), keys(list));
        tap(list, pop);
        assertTrue(prefs().getBoolean(CalendarSettingsActivity.KEY_POP_RENMINDER, false));
        assertEquals(all, keys(list));

        tap(list, week);
        // Entry 3 of the week-start dialog is shown as Monday, and Utils.getFirstDayOfWeek then
        // returns Time.MONDAY.
        choose(3);
        assertEquals("Monday", week.getSummary());
        assertEquals(Time.MONDAY, Utils.getFirstDayOfWeek(settings));

        // The song is registered with the media player shadow so the screen can open it once it is
        // picked. The tap starts a picker for a result, and that result is then fed back by hand.
        Uri song = Uri.parse("file:///sdcard/Music/Morning.ogg");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, song),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowActivity shadow = shadowOf(settings);
        tap(list, music);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));
        assertEquals(song.toString(), prefs().getString(CalendarSettingsActivity.KEY_MUSIC_RINGTONE, null));
        assertEquals("Morning.ogg", music.getSummary());
        // A result without data stores KEY_MUSIC_SILENT as true and changes the summary to Silent.
        tap(list, music);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent());
        assertTrue(prefs().getBoolean(CalendarSettingsActivity.KEY_MUSIC_SILENT, false));
        assertEquals("Silent", music.getSummary());
    }

    @Test
    public void settingsReopenFromStoredValues() {
        // Stored before launch: reminders off, 10080 minutes (7 × 24 × 60, one week), and week
        // start "7", which is shown as Saturday.
        prefs().edit().putBoolean(CalendarSettingsActivity.KEY_POP_RENMINDER, false)
                .putString(CalendarSettingsActivity.KEY_DEFAULT_REMINDERTIMER, "10080")
                .putString(CalendarSettingsActivity.KEY_WEEK_STARTDAY, "7").commit();
        CalendarSettingsActivity settings = Robolectric.buildActivity(CalendarSettingsActivity.class)
                .setup().get();
        List<String> rows = keys(settings.getListView());
        // With the pop-up reminder off, the vibrate row and the ringtone row are left out of the
        // list.
        assertFalse(rows.contains(CalendarSettingsActivity.KEY_VIBRATE_TYPE));
        assertFalse(rows.contains(CalendarSettingsActivity.KEY_MUSIC_RINGTONE));
        assertEquals("1 week", settings.findPreference(CalendarSettingsActivity.KEY_DEFAULT_REMINDERTIMER).getSummary());
        assertEquals("Saturday", settings.findPreference(CalendarSettingsActivity.KEY_WEEK_STARTDAY).getSummary());
        assertEquals(Time.SATURDAY, Utils.getFirstDayOfWeek(settings));
    }

    @Test
    public void defaultReminderTimeIsPickedFromItsRow() {
        // The controller is kept so the screen can be paused and resumed later, after the picker
        // has changed the value.
        ActivityController<CalendarSettingsActivity> controller =
                Robolectric.buildActivity(CalendarSettingsActivity.class).setup();
        CalendarSettingsActivity settings = controller.get();
        Preference row = settings.findPreference(CalendarSettingsActivity.KEY_DEFAULT_REMINDERTIMER);
        tap(settings.getListView(), row);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(ReminderDefaultTimeActivity.class.getName(), open.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(ReminderDefaultTimeActivity.class, open).setup().get();
        // The stored default of 15 checks radiobutton5, and clicking radiobutton7 stores "60".
        assertTrue(((RadioButton) screen.findViewById(R.id.radiobutton5)).isChecked());
        screen.findViewById(R.id.radiobutton7).performClick();
        assertEquals("60", prefs().getString(CalendarSettingsActivity.KEY_DEFAULT_REMINDERTIMER, null));

        // The row summary updates only after a pause and resume, so without this it would still
        // read the old value.
        controller.pause().resume();
        assertEquals("1 hour", row.getSummary());
    }

    @Test
    public void reminderTypeSettingsFollowChoices() {
        Activity screen = Robolectric.buildActivity(ReminderTypeSettingsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // This screen holds its preferences in a PreferenceFragment placed in
        // android.R.id.content, so the rows are tapped in the fragment's own list.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);

        Preference vibrate = fragment.findPreference("preferences_alerts_vibrateWhen");
        tap(list, vibrate);
        choose(0);
        assertEquals("Always", vibrate.getSummary());
        assertEquals("always", prefs().getString("preferences_alerts_vibrateWhen", null));

        Preference alarm = fragment.findPreference("preferences_alarm_reminder");
        // The ringtone row exists only while the alarm reminder is on. The picked ringtone comes
        // back in EXTRA_RINGTONE_PICKED_URI and is stored as a string.
        assertFalse(keys(list).contains("preferences_alerts_ringtone"));
        tap(list, alarm);
        assertTrue(prefs().getBoolean("preferences_alarm_reminder", false));
        assertTrue(keys(list).contains("preferences_alerts_ringtone"));
        Uri song = Uri.parse("file:///sdcard/Music/Morning.ogg");
        tap(list, fragment.findPreference("preferences_alerts_ringtone"));
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, song));
        assertEquals(song.toString(), prefs().getString("preferences_alerts_ringtone", null));
        tap(list, alarm);
        assertFalse(keys(list).contains("preferences_alerts_ringtone"));
    }

    @Test
    public void homeTimeZoneSwitchAppliesTheHomeZone() {
        // The device zone is recorded first. Tokyo is stored as the home zone while the switch is
        // still off.
        String device = TimeZone.getDefault().getID();
        prefs().edit().putString("preferences_home_tz", "Asia/Tokyo").commit();
        CalendarSettingsActivity settings = Robolectric.buildActivity(CalendarSettingsActivity.class)
                .setup().get();
        tap(settings.getListView(), settings.findPreference(CalendarSettingsActivity.KEY_TIMEZONE_SETTINGS));
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(TimeZoneSettingsActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<TimeZoneSettingsActivity> controller =
                Robolectric.buildActivity(TimeZoneSettingsActivity.class, open).setup();
        PreferenceActivity screen = controller.get();
        SwitchPreference use = (SwitchPreference) screen.findPreference(TimeZoneSettingsActivity.KEY_HOME_TZ_ENABLED);
        Preference home = screen.findPreference("preferences_home_tz");
        assertFalse(use.isChecked());
        // The summary is the zone's short display name in parentheses, followed by the city name.
        assertEquals("(" + TimeZone.getTimeZone("Asia/Tokyo").getDisplayName(false, TimeZone.SHORT)
                + ") Tokyo", home.getSummary());
        // Counts change callbacks. Each run hands the same Runnable back to getTimeZone, and two
        // callbacks are expected once the switch has been turned on and then off.
        final int[] changes = {0};
        assertEquals(device, Utils.getTimeZone(screen, new Runnable() {
            @Override
            public void run() {
                changes[0]++;
                Utils.getTimeZone(screen, this);
            }
        }));

        tap(screen.getListView(), use);
        assertTrue(prefs().getBoolean(TimeZoneSettingsActivity.KEY_HOME_TZ_ENABLED, false));
        assertEquals("Asia/Tokyo", Utils.getTimeZone(screen, null));
        // The activity is named as a string because the test does not import it.
        tap(screen.getListView(), home);
        assertEquals("cn.dradaria.calendar.settings.NewCitiesActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        tap(screen.getListView(), use);
        assertEquals(device, Utils.getTimeZone(screen, null));
        assertEquals(2, changes[0]);
        // Switched off, the screen shown again keeps the device's zone.
        controller.pause().stop().restart().start().resume();
        assertEquals(device, Utils.getTimeZone(screen, null));
    }

    @Test
    public void reminderMethodPickerReturnsTheCheckedLabel() {
        // Three labels fill the first three buttons and hide the fourth. The value 1 checks
        // radiobutton2, so buttons count from 1 and values from 0.
        ArrayList<String> labels = new ArrayList<>(Arrays.asList("Once", "Daily (every day)", "Weekly（Mon）"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventViewReminderMethodActivity.class)
                .putStringArrayListExtra("methodName", labels)
                .putExtra(EventViewReminderMethodActivity.REMINDER_METHOD_VALUE, 1);
        Activity picker = Robolectric.buildActivity(EventViewReminderMethodActivity.class, intent)
                .setup().get();
        RadioButton daily = picker.findViewById(R.id.radiobutton2);
        RadioButton weekly = picker.findViewById(R.id.radiobutton3);
        assertTrue(daily.isChecked());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.radiobutton1).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.radiobutton4).getVisibility());
        Spanned text = (Spanned) weekly.getText();
        // Only the full-width bracketed part of the weekly label carries a ForegroundColorSpan.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("（Mon）", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());

        // Clicking a button ends the picker with RESULT_OK, returning its label and its zero-based
        // index, here 2 for the third button.
        weekly.performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Weekly（Mon）", shadow.getResultIntent()
                .getStringExtra(EventViewReminderMethodActivity.REMINDER_METHOD_NAME));
        assertEquals(2, shadow.getResultIntent()
                .getIntExtra(EventViewReminderMethodActivity.REMINDER_METHOD_INDEX, -1));
    }
}
