/*
 * Appends calendar properties to the inherited strBuilder, with one create method per component;
 * each returns this, so calls can be chained. Every property goes through appendLine as the name,
 * PROP_VALUE_DELM, the value and ENTER. appendText chooses between folding and quoted-printable,
 * appendTime formats UTC times, and formatOffset turns a zone offset into a sign followed by hhmm.
 */
package cn.dradaria.vcalendar.vcreator;

import android.content.ContentValues;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes the properties of a VCALENDAR, VEVENT, VTIMEZONE and VALARM from calendar provider
 * values. Text holding characters beyond ASCII is written quoted-printable with its charset;
 * other text is folded at its line breaks. Times are written in UTC.
 */
public class VCalendarBuilder extends AbstractVCalendarBuilder {

    public VCalendarBuilder(int vcalversion) {
        super(vcalversion);
    }

    @Override
    AbstractVCalendarBuilder createVCalendarProperty(ContentValues values) {
        // values may be null here; a PRODID that isNull rejects is replaced by the default.
        String prodId = values != null ? values.getAsString("PRODID") : null;
        // VERSION_VCAL10 writes 1.0; any other version writes 2.0.
        appendLine("VERSION", version == VERSION_VCAL10 ? "1.0" : "2.0");
        appendLine("PRODID", isNull(prodId) ? "-//cn.dradaria.calendar//vCalendar//EN" : prodId);
        return this;
    }

    @Override
    AbstractVCalendarBuilder createVEventProperty(ContentValues values) {
        Integer allDay = values.getAsInteger(Events.ALL_DAY);
        // Any non-zero ALL_DAY value counts as all-day; a missing value means a timed event.
        boolean isAllDay = allDay != null && allDay != 0;
        appendText("SUMMARY", values.getAsString(Events.TITLE));
        appendText("DESCRIPTION", values.getAsString(Events.DESCRIPTION));
        appendText("LOCATION", values.getAsString(Events.EVENT_LOCATION));
        Long start = values.getAsLong(Events.DTSTART);
        if (start != null) {
            appendTime("DTSTART", start, isAllDay);
        }
        // DURATION is written only when there is no DTEND, so an event never carries both.
        Long end = values.getAsLong(Events.DTEND);
        if (end != null) {
            appendTime("DTEND", end, isAllDay);
        } else if (!isNull(values.getAsString(Events.DURATION))) {
            appendLine("DURATION", values.getAsString(Events.DURATION));
        }
        if (!isNull(values.getAsString(Events.RRULE))) {
            appendLine("RRULE", values.getAsString(Events.RRULE));
        }
        return this;
    }

    @Override
    AbstractVCalendarBuilder createVEventAttendee(ContentValues values) {
        String email = values.getAsString(Attendees.ATTENDEE_EMAIL);
        // An attendee without an email address writes nothing.
        if (isNull(email)) {
            return this;
        }
        // Each parameter follows the name after PROP_PARAM_DELM, and the value is the address
        // prefixed with mailto:.
        StringBuilder name = new StringBuilder("ATTENDEE");
        String cn = values.getAsString(Attendees.ATTENDEE_NAME);
        if (!isNull(cn)) {
            name.append(PROP_PARAM_DELM).append("CN=\"").append(cn).append('"');
        }
        Integer type = values.getAsInteger(Attendees.ATTENDEE_TYPE);
        if (type != null && type == Attendees.TYPE_OPTIONAL) {
            name.append(PROP_PARAM_DELM).append("ROLE=OPT-PARTICIPANT");
        } else if (type != null && type == Attendees.TYPE_RESOURCE) {
            name.append(PROP_PARAM_DELM).append("ROLE=NON-PARTICIPANT");
        } else {
            name.append(PROP_PARAM_DELM).append("ROLE=REQ-PARTICIPANT");
        }
        Integer status = values.getAsInteger(Attendees.ATTENDEE_STATUS);
        // Any status other than accepted, declined or tentative, including a missing one, stays
        // NEEDS-ACTION.
        String partStat = "NEEDS-ACTION";
        if (status != null && status == Attendees.ATTENDEE_STATUS_ACCEPTED) {
            partStat = "ACCEPTED";
        } else if (status != null && status == Attendees.ATTENDEE_STATUS_DECLINED) {
            partStat = "DECLINED";
        } else if (status != null && status == Attendees.ATTENDEE_STATUS_TENTATIVE) {
            partStat = "TENTATIVE";
        }
        name.append(PROP_PARAM_DELM).append("PARTSTAT=").append(partStat);
        appendLine(name.toString(), "mailto:" + email);
        return this;
    }

    @Override
    AbstractVCalendarBuilder createVTimezoneProperty(ContentValues values) {
        String id = values.getAsString(Events.EVENT_TIMEZONE);
        TimeZone zone = TimeZone.getTimeZone(id);
        Long start = values.getAsLong(Events.DTSTART);
        // The zone's offset at the event's start, or at millisecond 0 when there is no start. It
        // is written as a single STANDARD rule with the same offset as both from and to.
        String offset = formatOffset(zone.getOffset(start != null ? start : 0));
        appendLine("TZID", id);
        strBuilder.append("BEGIN:STANDARD").append(ENTER);
        appendLine("DTSTART", "19700101T000000");
        appendLine("TZOFFSETFROM", offset);
        appendLine("TZOFFSETTO", offset);
        strBuilder.append("END:STANDARD").append(ENTER);
        return this;
    }

    @Override
    AbstractVCalendarBuilder createVAlarmProperty(ContentValues values) {
        Integer minutes = values.getAsInteger(Reminders.MINUTES);
        Integer method = values.getAsInteger(Reminders.METHOD);
        // A missing MINUTES value reminds at the start, giving -PT0M. For example m = 15 gives
        // -PT15M and m = -10 gives PT10M.
        int m = minutes != null ? minutes : 0;
        appendLine("ACTION", method != null && method == Reminders.METHOD_EMAIL ? "EMAIL" : "DISPLAY");
        // A reminder given in minutes before the start; a negative one fires after it.
        appendLine("TRIGGER", (m >= 0 ? "-PT" + m : "PT" + (-m)) + "M");
        appendLine("DESCRIPTION", "Reminder");
        return this;
    }

    private void appendLine(String name, String value) {
        strBuilder.append(name).append(PROP_VALUE_DELM).append(value).append(ENTER);
    }

    private void appendText(String name, String value) {
        if (isNull(value)) {
            return;
        }
        boolean ascii = true;
        for (int i = 0; i < value.length(); i++) {
            // Any character above '~' (0x7e), DEL included, sends the value down the
            // quoted-printable path.
            if (value.charAt(i) > 0x7e) {
                ascii = false;
                break;
            }
        }
        if (ascii) {
            // ASCII text is folded by foldingString. Other text is encoded in CHARSET and marked
            // with CHARSET and ENCODING parameters.
            appendLine(name, foldingString(value));
        } else {
            appendLine(name + PROP_PARAM_DELM + "CHARSET=" + CHARSET + PROP_PARAM_DELM
                    + "ENCODING=" + ENCODING, encodeQuotedPrintableString(value, CHARSET));
        }
    }

    private void appendTime(String name, long millis, boolean allDay) {
        if (allDay) {
            // All-day events are stored at UTC midnights; their date is written alone.
            appendLine(name + PROP_PARAM_DELM + "VALUE=DATE", format("yyyyMMdd", millis));
        } else {
            // Timed events are written in UTC with a Z suffix.
            appendLine(name, format("yyyyMMdd'T'HHmmss'Z'", millis));
        }
    }

    private static String format(String pattern, long millis) {
        // A new formatter on each call; Locale.US keeps the digits ASCII whatever the device
        // locale is.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }

    private static String formatOffset(int millis) {
        // For example, -18000000 ms is 300 minutes and is written -0500; 19800000 ms is 330
        // minutes, written +0530; zero gives +0000.
        int minutes = Math.abs(millis) / 60000;
        return String.format(Locale.US, "%s%02d%02d", millis < 0 ? "-" : "+", minutes / 60,
                minutes % 60);
    }
}
