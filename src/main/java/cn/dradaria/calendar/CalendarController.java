/*
 * Keeps one controller per Context and broadcasts view events to its registered handlers.
 * sendEvent packs its arguments into a new EventInfo and delivers it to every handler whose
 * supported-type mask shares a bit with the event type. A handler must be registered through
 * registerEventHandler before an event is sent in order to receive it.
 */
package cn.dradaria.calendar;

import android.content.ComponentName;
import android.content.Context;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Hands the app's view events (go to a day, show an event, mini view toggles) to the registered
 * handlers that support their type. One controller per context.
 */
public class CalendarController {
    /**
     * Weak keys let a context's entry go once nothing else holds that context strongly.
     */
    private static final WeakHashMap<Context, CalendarController> sInstances = new WeakHashMap<>();

    private final ArrayList<EventHandler> mHandlers = new ArrayList<>();

    public interface EventHandler {
        long getSupportedEventTypes();

        void handleEvent(EventInfo event);

        void eventsChanged();
    }

    public static class EventInfo {
        public long eventType;
        public int viewType;
        public long id;
        public Time selectedTime;
        public Time startTime;
        public long extraLong;
    }

    public static CalendarController getInstance(Context context) {
        synchronized (sInstances) {
            CalendarController controller = sInstances.get(context);
            if (controller == null) {
                controller = new CalendarController();
                sInstances.put(context, controller);
            }
            return controller;
        }
    }

    public void registerEventHandler(EventHandler handler) {
        // Duplicates by equals are ignored, so a handler never receives one event twice.
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void sendEvent(Object sender, long eventType, Time start, Time end, Time selected,
            long id, int viewType, long extraLong, String query, ComponentName componentName) {
        EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.startTime = start;
        info.selectedTime = selected != null ? selected : start;
        info.id = id;
        info.viewType = viewType;
        info.extraLong = extraLong;
        // Iterates a copy so a handler may register another during dispatch; a handler with mask
        // 0b0110 gets type 0b0010 because the AND is nonzero.
        for (EventHandler handler : new ArrayList<>(mHandlers)) {
            if ((handler.getSupportedEventTypes() & eventType) != 0) {
                handler.handleEvent(info);
            }
        }
    }
}
