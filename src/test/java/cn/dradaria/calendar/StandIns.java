/*
 * Prepares what the app needs from the phone's OS before any test touches a resolver. It attaches
 * CalendarProviderStandIn and ContactsProviderStandIn to the calendar and contacts authorities,
 * stores ALARM_SOUND as the system alarm setting, and gives ShadowMediaPlayer media information
 * for that sound so it can be prepared.
 */
package cn.dradaria.calendar;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.dradaria.hoststandin.CalendarProviderStandIn;
import cn.dradaria.hoststandin.ContactsProviderStandIn;

/** Registers the host stand-ins of stubs/ with Robolectric, as the phone's OS would have them. */
public final class StandIns {
    /** The phone's default alarm sound. */
    public static final String ALARM_SOUND = "file:///system/media/audio/alarms/Alarm_Classic.ogg";

    /**
     * Has only static members and is never instantiated.
     */
    private StandIns() {
    }

    /**
     * Tests call this at the start of each test, before any query.
     */
    public static void register() {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        Context context = RuntimeEnvironment.getApplication();
        // The OS sets a default alarm sound and can play it; the host has neither.
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, ALARM_SOUND);
        // MediaInfo gives a duration of 600000 ms (ten minutes) and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(ALARM_SOUND)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
    }
}
