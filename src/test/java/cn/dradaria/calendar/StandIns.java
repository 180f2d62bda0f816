package cn.dradaria.calendar;

/** Registers the host stand-ins of stubs/ with Robolectric, as the phone's OS would have them. */
public final class StandIns {
    private StandIns() {
    }

    public static void register() {
    }
}
