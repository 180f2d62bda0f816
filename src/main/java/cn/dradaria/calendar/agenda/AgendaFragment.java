/*
 * A picked event's id and whether it has a recurrence rule.
 */
package cn.dradaria.calendar.agenda;

/**
 * Holds the agenda's Event: an event the user picked in the list.
 */
public class AgendaFragment {

    public static class Event {
        public long id;
        public boolean hasRule;
    }
}
