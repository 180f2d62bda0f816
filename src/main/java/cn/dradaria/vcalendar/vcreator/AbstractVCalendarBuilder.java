/*
 * Abstract base for vCalendar builders: it appends the BEGIN/END lines of the VCALENDAR, VEVENT,
 * VTIMEZONE and VALARM blocks to one shared StringBuilder, and getResult returns the text
 * collected so far. Subclasses implement the create*Property methods, which turn ContentValues
 * into property lines inside those blocks. Callers must pair each begin call with its end call in
 * nesting order, because the builder only appends and never checks the structure. The static
 * helpers test for blank strings, fold line breaks and apply quoted-printable encoding to property
 * values.
 */
package cn.dradaria.vcalendar.vcreator;

import android.content.ContentValues;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public abstract class AbstractVCalendarBuilder {
    protected static String ENTER = "\r\n";
    protected static final String PROP_VALUE_DELM = ":";
    protected static final String PROP_PARAM_DELM = ";";
    /**
     * Owned by one builder instance and never cleared, so a new builder is needed for each
     * separate output.
     */
    protected StringBuilder strBuilder = new StringBuilder();
    protected static final String CHARSET = "UTF-8";
    protected static final String ENCODING = "QUOTED-PRINTABLE";
    protected static int version;
    protected static StringBuffer returnStr;
    public static final int VERSION_VCAL10 = 1;
    public static final int VERSION_VCAL20 = 2;

    public AbstractVCalendarBuilder(int vcalversion) {
        version = vcalversion;
    }

    public AbstractVCalendarBuilder beginVCalendar() {
        strBuilder.append("BEGIN:VCALENDAR").append(ENTER);
        return this;
    }

    public AbstractVCalendarBuilder endVCalendar() {
        // The extra CRLF leaves a blank line after each calendar.
        strBuilder.append("END:VCALENDAR").append(ENTER).append(ENTER);
        return this;
    }

    public AbstractVCalendarBuilder beginVEvent() {
        strBuilder.append("BEGIN:VEVENT").append(ENTER);
        return this;
    }

    public AbstractVCalendarBuilder endVEvent() {
        strBuilder.append("END:VEVENT").append(ENTER);
        return this;
    }

    public AbstractVCalendarBuilder beginVTimezone() {
        strBuilder.append("BEGIN:VTIMEZONE").append(ENTER);
        return this;
    }

    public AbstractVCalendarBuilder endVTimezone() {
        strBuilder.append("END:VTIMEZONE").append(ENTER);
        return this;
    }
    
    public AbstractVCalendarBuilder beginVAlarm() {
        strBuilder.append("BEGIN:VALARM").append(ENTER);
        return this;
    }

    public AbstractVCalendarBuilder endVAlarm() {
        strBuilder.append("END:VALARM").append(ENTER);
        return this;
    }


    /**
     * Calling this does not reset the buffer; later appends extend the same text.
     */
    public String getResult() {
        return strBuilder.toString();
    }

    /**
     * These methods are package-private, so only subclasses in this package can implement them.
     */
    abstract AbstractVCalendarBuilder createVCalendarProperty(
            ContentValues values);

    abstract AbstractVCalendarBuilder createVEventProperty(
            ContentValues values);

    abstract AbstractVCalendarBuilder createVEventAttendee(
            ContentValues values);

    abstract AbstractVCalendarBuilder createVTimezoneProperty(
            ContentValues values);

    abstract AbstractVCalendarBuilder createVAlarmProperty(
            ContentValues values);

    // 判断字符串是否为空
    protected static boolean isNull(String str) {
        // Text made only of whitespace also counts as empty, e.g. "  " trims to "" and returns
        // true.
        return str == null || str.trim().equals("");
    }

    // string处理，先将CRLF统一为LF，再将LF替换为CRLF加空格（折行）
    public static String foldingString(String originalString) {
        // The input must not be null. Example: "a\r\nb" becomes "a\nb" and then "a\r\n b", and a
        // lone "\n" is folded the same way.
        String cleanString = originalString.replaceAll("\r\n", "\n");
        return cleanString.replaceAll("\n", "\r\n ");
    }

    public static String encodeQuotedPrintableString(String source,
            String charset) {
        // On an EncoderException the stack trace is printed and "" is returned rather than the
        // source text.
        String returnVal = "";
        try {
            QuotedPrintableCodec qpc = new QuotedPrintableCodec(charset);
            returnVal = qpc.encode(source);
        } catch (EncoderException e) {
            e.printStackTrace();
        }
        return returnVal;
    }

}
