package cn.dradaria.calendar;

import org.robolectric.Robolectric;

import cn.dradaria.hoststandin.CalendarProviderStandIn;
import cn.dradaria.hoststandin.ContactsProviderStandIn;

/** Registers the host stand-ins of stubs/ with Robolectric, as the phone's OS would have them. */
public final class StandIns {
    private StandIns() {
    }

    public static void register() {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
    }
}
