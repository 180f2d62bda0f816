/*
 * Mirrors the provider's fired calendar alerts in one ongoing notification.
 * updateAlertNotification queries the instance alerts whose state is fired, earliest begin first.
 * With no rows it cancels the notification; otherwise it posts one with the first alert's title
 * and the count of all fired alerts, and tapping it opens AlertActivity.
 */
package cn.dradaria.calendar.alerts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.CalendarAlerts;

/**
 * Keeps the alert notification in step with the fired alerts stored in the calendar provider.
 */
public class AlertService {
    /**
     * A fixed id, so each post replaces the previous notification and a cancel removes it.
     */
    static final int NOTIFICATION_ID = 0;

    /**
     * Only the title is read, at cursor index 0.
     */
    private static final String[] PROJECTION = new String[] {
        CalendarAlerts.TITLE,
    };

    /**
     * Posts one notification for the fired alerts, which opens AlertActivity, or cancels it when
     * no alert is fired.
     */
    public static void updateAlertNotification(Context context) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Cursor cursor = context.getContentResolver().query(CalendarAlerts.CONTENT_URI_BY_INSTANCE,
                PROJECTION, CalendarAlerts.STATE + "=?",
                new String[] { Integer.toString(CalendarAlerts.STATE_FIRED) }, "begin ASC");
        // A failed query returns early and leaves any posted notification as it is.
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                nm.cancel(NOTIFICATION_ID);
                return;
            }
            Intent intent = new Intent(context, AlertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and the same explicit intent as AlertUtils.scheduleAlarm, so both
            // resolve to one PendingIntent, which FLAG_UPDATE_CURRENT keeps and updates in place.
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Rows are sorted by begin ascending, so the title comes from the earliest fired
            // alert, and setNumber counts every fired row, e.g. 3 for three fired reminders.
            // Because the notification is ongoing, it can't be swiped away.
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(cursor.getString(0))
                    .setNumber(cursor.getCount())
                    .setContentIntent(pending)
                    .setOngoing(true)
                    .build();
            nm.notify(NOTIFICATION_ID, notification);
        } finally {
            // Runs on every path, including the early return after cancel.
            cursor.close();
        }
    }
}
