/*
 * isEmpty is true when the finished load listed no events.
 */
package cn.dradaria.calendar.agenda;

/**
 * Told by AgendaWindowAdapter each time a load of events has been listed.
 */
public interface OnEventLoadFinishListener {
    void onEventLoadFinish(boolean isEmpty);
}
