/*
 * Checked exception raised when a single vCalendar entry cannot be produced; it carries only a
 * message.
 */
package cn.dradaria.vcalendar.vcreator;

/**
 * Thrown when one vCalendar entry cannot be composed.
 */
public class VCalendarException extends Exception {
    private static final long serialVersionUID = 1L;

    public VCalendarException(String message) {
        super(message);
    }
}
