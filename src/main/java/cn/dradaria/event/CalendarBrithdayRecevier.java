/*
 * Turns three contact birthday broadcasts into commands for ContactsBirthdayGenerateService. Each
 * recognised action maps to an insert, update or delete command. The receiver passes that command
 * and the intent's "info" string list to the service through startService. Broadcasts with any
 * other action, or with no info list, are dropped without starting the service.
 */
package cn.dradaria.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * This class gets intents from the Contacts app
 */
public class CalendarBrithdayRecevier extends BroadcastReceiver {
    private static final String TAG = "zlx";
    public static final String EXTRA_NAME = "info";
    public static final String COMMAND = "command";
    public static final String COMMAND_INSERT = "insert";
    public static final String COMMAND_UPDATE = "update";
    public static final String COMMAND_DELETE = "delete";
    /**
     * Only these three actions are accepted. Each maps one-to-one onto the COMMAND_* value sent to
     * the service.
     */
    private static final String ACTION_INSERT = "com.android.contacts.brithday_insert_action";
    private static final String ACTION_UPDATE = "com.android.contacts.brithday_update_action";
    private static final String ACTION_DELETE = "com.android.contacts.brithday_delete_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ArrayList<String> infoList = intent.getStringArrayListExtra(EXTRA_NAME);

        String command = null;
        // The action is checked before the extra, so an unknown action returns even when an info
        // list is present.
        if (ACTION_UPDATE.equals(action)) {
            command = COMMAND_UPDATE;
        } else if (ACTION_INSERT.equals(action)) {
            command = COMMAND_INSERT;
        } else if (ACTION_DELETE.equals(action)) {
            command = COMMAND_DELETE;
        } else {
            return;
        }
        if (infoList == null) {
            return;
        }
        Log.e("jhf", "------------------------>onReceive: " + infoList.toString());
        // The service receives the same list under EXTRA_NAME and the command under COMMAND, so it
        // must read those two keys.
        Intent serviceIntent = new Intent(context, ContactsBirthdayGenerateService.class);
        serviceIntent.putStringArrayListExtra(EXTRA_NAME, infoList);
        serviceIntent.putExtra(COMMAND, command);
        context.startService(serviceIntent);
    }

}
