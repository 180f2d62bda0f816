/*
 * Builds the intents of the alert flow. One is an explicit view intent that opens one event
 * instance in EventInfoActivity; the other is a wake-up alarm that starts AlertActivity at a
 * wall-clock time.
 */
package cn.dradaria.calendar.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import cn.dradaria.calendar.EventInfoActivity;

/**
 * Helpers for event alerts: the intent that opens an event and the alarm that brings the alert
 * screen up.
 */
public class AlertUtils {
    /** The intent that shows an event's instance between begin and end in EventInfoActivity. */
    public static Intent buildEventViewIntent(Context c, long eventId, long begin, long end) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The event URI carries the id, and the begin and end extras pick which instance of a
        // repeating event is shown.
        i.setData(ContentUris.withAppendedId(Events.CONTENT_URI, eventId));
        // setClass makes the intent explicit, so it reaches EventInfoActivity and not any app that
        // handles the URI.
        i.setClass(c, EventInfoActivity.class);
        i.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        i.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        return i;
    }

    /**
     * Sets an alarm at alarmTime whose intent brings the alert screen up. A null manager is taken
     * from the context.
     */
    public static void scheduleAlarm(Context context, AlarmManager manager, long alarmTime) {
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        Intent intent = new Intent(context, AlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same request code and intent as the notification in AlertService, so this is one
        // PendingIntent. Setting an alarm with it again replaces the earlier alarm, so only one is
        // ever pending.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With RTC_WAKEUP, alarmTime is milliseconds since the epoch and the device wakes for it.
        manager.set(AlarmManager.RTC_WAKEUP, alarmTime, pending);
    }
}
