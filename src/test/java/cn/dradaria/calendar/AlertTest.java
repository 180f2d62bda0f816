/*
 * Robolectric tests of the alert flow: the popup listing fired alerts, dismiss-all, tapping an
 * alert to open its event, the timed stop of ring and vibration, and the notification and alarm
 * that launch the popup. setUp stores three events through ProviderTest and one alert row for
 * each: two fired and one already dismissed. The helpers read the popup's private MediaPlayer by
 * reflection and poll the main looper, because the ring starts asynchronously. A nested
 * Instrumentation shadow makes task-stack launches observable.
 */
package cn.dradaria.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.calendar.alerts.AlertActivity;
import cn.dradaria.calendar.alerts.AlertService;
import cn.dradaria.calendar.alerts.AlertUtils;
import cn.dradaria.calendar.preset.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    /**
     * One hour in milliseconds; every event and alert time is an offset from T0 in these units.
     */
    private static final long HOUR = 3600000L;
    /**
     * Fixed reference instant, so begin times and their order do not depend on the real clock.
     */
    private static final long T0 = 1700000000000L;

    private Application mContext;
    private ContentResolver mResolver;
    /**
     * Ids of the two events with fired alerts; tests check list order and the opened event's URI
     * against them.
     */
    private long mLunch;
    private long mDentist;

    @Before
    public void setUp() {
        StandIns.register();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        long calendarId = ProviderTest.addCalendar(mResolver, "Home", "LOCAL");
        // Lunch starts two hours after Dentist but is stored first. The popup's Dentist-then-Lunch
        // order must therefore come from sorting by begin time, not from insertion order.
        mLunch = ProviderTest.saveEvent(mContext, calendarId, "Lunch", "Canteen", T0 + 2 * HOUR,
                T0 + 3 * HOUR, null, 10);
        mDentist = ProviderTest.saveEvent(mContext, calendarId, "Dentist", "Main Street 5", T0,
                T0 + HOUR, null, 15);
        // An earlier event whose alert is already dismissed. It must not appear in the popup, and
        // it makes the dismissed count 3 after dismiss-all.
        long old = ProviderTest.saveEvent(mContext, calendarId, "Old", null, T0 - 5 * HOUR,
                T0 - 4 * HOUR, null, 10);
        addAlert(mLunch, T0 + 2 * HOUR, T0 + 3 * HOUR, CalendarAlerts.STATE_FIRED);
        addAlert(mDentist, T0, T0 + HOUR, CalendarAlerts.STATE_FIRED);
        addAlert(old, T0 - 5 * HOUR, T0 - 4 * HOUR, CalendarAlerts.STATE_DISMISSED);
    }

    /**
     * Inserts one CalendarAlerts row with the alarm time fixed at 10 minutes before begin. For
     * example, begin T0 gives an alarm time of T0 - 600000.
     */
    private void addAlert(long eventId, long begin, long end, int state) {
        ContentValues v = new ContentValues();
        v.put(CalendarAlerts.EVENT_ID, eventId);
        v.put(CalendarAlerts.BEGIN, begin);
        v.put(CalendarAlerts.END, end);
        v.put(CalendarAlerts.ALARM_TIME, begin - 10 * 60000);
        v.put(CalendarAlerts.STATE, state);
        v.put(CalendarAlerts.MINUTES, 10);
        mResolver.insert(CalendarAlerts.CONTENT_URI, v);
    }

    /**
     * Counts alert rows in one state by selecting only _ID, and closes the cursor before
     * returning.
     */
    private int countAlerts(int state) {
        Cursor c = mResolver.query(CalendarAlerts.CONTENT_URI, new String[] { CalendarAlerts._ID },
                CalendarAlerts.STATE + "=?", new String[] { Integer.toString(state) }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Builds and sets up the popup, then polls up to 100 rounds of 10 ms, about one second, until
     * mMediaPlayer is set. The main looper is idled each round so the worker thread's message gets
     * handled. If the player never appears, it still returns and leaves the assertions to fail.
     */
    private ActivityController<AlertActivity> startPopup() throws InterruptedException {
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class).setup();
        // The ring is started by a message from a worker thread.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(controller.get(), "mMediaPlayer") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    private Vibrator vibrator() {
        return (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Ringing means the activity's private mMediaPlayer exists and is playing; a null player
     * counts as silent.
     */
    private static boolean ringing(AlertActivity activity) {
        MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        return player != null && player.isPlaying();
    }

    @Test
    public void popupListsFiredAlertsByBeginTime() throws Exception {
        AlertActivity activity = startPopup().get();
        ListView list = (ListView) activity.findViewById(R.id.alert_container);
        // Only the two fired alerts are listed; the dismissed Old alert is left out, giving 2.
        assertEquals(2, list.getAdapter().getCount());
        // Measuring and laying out the list creates its row views; without this, getChildAt has no
        // children to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Dentist", ((TextView) list.getChildAt(0).findViewById(R.id.alert_item_title)).getText().toString());
        assertEquals("Main Street 5", ((TextView) list.getChildAt(0).findViewById(R.id.alert_item_where)).getText().toString());
        assertEquals("Lunch", ((TextView) list.getChildAt(1).findViewById(R.id.alert_item_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.dismiss_all).isEnabled());
        assertTrue(ringing(activity));
        // A new user has vibration off.
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void dismissAllDismissesFiredAlertsAndCloses() throws Exception {
        // Vibration is switched on before the notification and popup are created, so both see it;
        // the first test shows it is off by default.
        CalendarSettingsActivity.getSharedPreferences(mContext).edit()
                .putBoolean("preferences_alerts_vibrate", true).commit();
        // Posts the notification first so the test can see dismiss-all cancel it: 1 before, 0
        // after.
        AlertService.updateAlertNotification(mContext);
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        AlertActivity activity = startPopup().get();
        assertTrue(shadowOf(vibrator()).isVibrating());

        ((Button) activity.findViewById(R.id.dismiss_all)).performClick();
        // Runs the work the click posted before the database and notification checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(0, countAlerts(CalendarAlerts.STATE_FIRED));
        // 3 is the two fired alerts just dismissed plus the one stored as dismissed in setUp.
        assertEquals(3, countAlerts(CalendarAlerts.STATE_DISMISSED));
        assertEquals(0, shadowOf(nm).size());
        assertFalse(shadowOf(vibrator()).isVibrating());
        // The finishing activity is still held here, so its player field can still be inspected.
        assertFalse(ringing(activity));
    }

    /**
     * The host records activities started one at a time but not a stack started at once (as
     * TaskStackBuilder does); this records each intent of such a stack in order.
     */
    @Implements(Instrumentation.class)
    public static class ShadowStackInstrumentation extends ShadowInstrumentation {
        /**
         * Passes the whole intent array to the shadow's execStartActivities, so each intent of the
         * stack is recorded in order, then returns 0 as the start result.
         */
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, contextThread, token, target, intents, options);
            return 0;
        }
    }

    @Test
    @Config(shadows = ShadowStackInstrumentation.class)
    public void tappingAnAlertOpensItsEventOverItsParents() throws Exception {
        // Uses the stack-recording shadow from the class annotation, so both intents of the
        // launched stack can be read back.
        AlertActivity activity = startPopup().get();
        ListView list = (ListView) activity.findViewById(R.id.alert_container);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // Position 1 is Lunch, because the list is ordered by begin time with Dentist first.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The host hands back the last started first: the event, then its parent.
        Intent event = shadowOf(mContext).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(CalendarContract.Events.CONTENT_URI + "/" + mLunch, event.getData().toString());
        Intent parent = shadowOf(mContext).getNextStartedActivity();
        assertEquals("cn.dradaria.calendar.MonthActivity", parent.getComponent().getClassName());
        // The event intent carries the alert's begin time, T0 + 2 hours for Lunch, as the
        // begin-time extra.
        assertEquals(T0 + 2 * HOUR, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(activity.isFinishing());
        // After the tap, no alert is left in the fired state.
        assertEquals(0, countAlerts(CalendarAlerts.STATE_FIRED));
    }

    @Test
    public void vibrationAndRingStopAfterAlarmTimeAndBackIsIgnored() throws Exception {
        CalendarSettingsActivity.getSharedPreferences(mContext).edit()
                .putBoolean("preferences_alerts_vibrate", true).commit();
        AlertActivity activity = startPopup().get();
        assertTrue(shadowOf(vibrator()).isVibrating());
        // Android vibration patterns alternate off and on durations starting with a delay: wait
        // 500 ms, vibrate 500 ms. A repeat index of 0 loops the whole pattern until cancelled.
        assertArrayEquals(new long[] { 500, 500 }, shadowOf(vibrator()).getPattern());
        assertEquals(0, shadowOf(vibrator()).getRepeat());

        // Back is swallowed while alerts show: the activity does not start finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Advancing the main looper's clock two minutes lets the activity's delayed stop run,
        // after which both vibration and ring are off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertFalse(ringing(activity));
    }

    @Test
    public void notificationAndAlarmBringThePopupUp() throws Exception {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        AlertService.updateAlertNotification(mContext);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Sending the notification's content intent must start AlertActivity.
        n.contentIntent.send();
        assertEquals(AlertActivity.class.getName(),
                shadowOf(mContext).getNextStartedActivity().getComponent().getClassName());

        // One minute ahead, so the alarm stays pending and nothing starts until it is fired
        // explicitly.
        long at = System.currentTimeMillis() + 60000;
        AlertUtils.scheduleAlarm(mContext, null, at);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        // RTC_WAKEUP is a wall-clock trigger that wakes the device, matching the
        // currentTimeMillis-based time.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Empty because the earlier getNextStartedActivity already took the launch from the
        // notification.
        assertNull(shadowOf(mContext).getNextStartedActivity());
        shadowOf(am).fireAlarm(alarm);
        assertEquals(AlertActivity.class.getName(),
                shadowOf(mContext).getNextStartedActivity().getComponent().getClassName());

        ContentValues done = new ContentValues();
        done.put(CalendarAlerts.STATE, CalendarAlerts.STATE_DISMISSED);
        // Marks every alert row dismissed; refreshing the notification must then remove it
        // entirely.
        mResolver.update(CalendarAlerts.CONTENT_URI, done, null, null);
        AlertService.updateAlertNotification(mContext);
        assertEquals(0, shadowOf(nm).size());
    }
}
