/*
 * A stand-in for the phone's system calendar provider (authority com.android.calendar), which the
 * Robolectric host lacks. It keeps calendars, events, reminders, attendees, extended properties
 * and calendar alerts in SQLite and computes instances from the stored events, expanding
 * repeating ones (FREQ DAILY/WEEKLY/MONTHLY/YEARLY with INTERVAL, COUNT, UNTIL, BYDAY,
 * BYMONTHDAY). The start and the tests register it with Robolectric.
 */
package cn.dradaria.hoststandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Serves the calendar content URIs from a private SQLite database. Calendars, events, reminders,
 * attendees, extended properties and alerts are plain tables. Events are read through a view
 * joined to their calendar, and instances and alerts through views joined to that events view.
 * Instances are not kept between calls: each instance query empties the table, recomputes
 * occurrences around the asked range from the event rows (one start, or the rrule expanded by
 * expandRule), and copies the rows out before returning. Inserts, updates and deletes write
 * straight to the matching table, then notify the calendar root URI and each listed path when
 * something changed.
 */
public class CalendarProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";

    private static final int CALENDARS = 1;
    private static final int CALENDARS_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENTS_ID = 4;
    private static final int INSTANCES = 5;
    private static final int INSTANCES_BY_DAY = 6;
    private static final int INSTANCES_SEARCH = 7;
    private static final int INSTANCES_SEARCH_BY_DAY = 8;
    private static final int REMINDERS = 9;
    private static final int REMINDERS_ID = 10;
    private static final int ATTENDEES = 11;
    private static final int ATTENDEES_ID = 12;
    private static final int EXTENDED_PROPERTIES = 13;
    private static final int EXTENDED_PROPERTIES_ID = 14;
    private static final int CALENDAR_ALERTS = 15;
    private static final int CALENDAR_ALERTS_ID = 16;
    private static final int CALENDAR_ALERTS_BY_INSTANCE = 17;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(AUTHORITY, "calendars", CALENDARS);
        sMatcher.addURI(AUTHORITY, "calendars/#", CALENDARS_ID);
        sMatcher.addURI(AUTHORITY, "events", EVENTS);
        sMatcher.addURI(AUTHORITY, "events/#", EVENTS_ID);
        sMatcher.addURI(AUTHORITY, "instances/when/#/#", INSTANCES);
        sMatcher.addURI(AUTHORITY, "instances/whenbyday/#/#", INSTANCES_BY_DAY);
        sMatcher.addURI(AUTHORITY, "instances/search/#/#/*", INSTANCES_SEARCH);
        sMatcher.addURI(AUTHORITY, "instances/searchbyday/#/#/*", INSTANCES_SEARCH_BY_DAY);
        sMatcher.addURI(AUTHORITY, "reminders", REMINDERS);
        sMatcher.addURI(AUTHORITY, "reminders/#", REMINDERS_ID);
        sMatcher.addURI(AUTHORITY, "attendees", ATTENDEES);
        sMatcher.addURI(AUTHORITY, "attendees/#", ATTENDEES_ID);
        sMatcher.addURI(AUTHORITY, "extendedproperties", EXTENDED_PROPERTIES);
        sMatcher.addURI(AUTHORITY, "extendedproperties/#", EXTENDED_PROPERTIES_ID);
        sMatcher.addURI(AUTHORITY, "calendar_alerts", CALENDAR_ALERTS);
        sMatcher.addURI(AUTHORITY, "calendar_alerts/#", CALENDAR_ALERTS_ID);
        sMatcher.addURI(AUTHORITY, "calendar_alerts/by_instance", CALENDAR_ALERTS_BY_INSTANCE);
    }

    private static final String[] CALENDAR_COLUMNS = {
        "account_name", "account_type", "name", "calendar_displayName", "calendar_color",
        "calendar_color_index", "calendar_access_level", "visible", "sync_events",
        "calendar_location", "calendar_timezone", "ownerAccount", "canOrganizerRespond",
        "canModifyTimeZone", "maxReminders", "allowedReminders", "allowedAvailability",
        "allowedAttendeeTypes", "isPrimary", "canPartiallyUpdate", "cal_sync1", "cal_sync2",
        "cal_sync3", "cal_sync4", "cal_sync5", "cal_sync6", "cal_sync7", "cal_sync8",
        "cal_sync9", "cal_sync10",
    };

    private static final String[] EVENT_COLUMNS = {
        "calendar_id", "title", "description", "eventLocation", "eventColor",
        "eventColor_index", "eventStatus", "selfAttendeeStatus", "dtstart", "dtend",
        "eventTimezone", "eventEndTimezone", "duration", "allDay", "accessLevel",
        "availability", "hasAlarm", "hasExtendedProperties", "rrule", "rdate", "exrule",
        "exdate", "original_id", "original_sync_id", "originalInstanceTime", "originalAllDay",
        "lastDate", "hasAttendeeData", "guestsCanModify", "guestsCanInviteOthers",
        "guestsCanSeeGuests", "organizer", "isOrganizer", "customAppPackage", "customAppUri",
        "uid2445", "_sync_id", "dirty", "mutators", "deleted", "lastSynced", "sync_data1",
        "sync_data2", "sync_data3", "sync_data4", "sync_data5", "sync_data6", "sync_data7",
        "sync_data8", "sync_data9", "sync_data10",
    };

    private static final String[] INSTANCE_COLUMNS = {
        "event_id", "begin", "end", "startDay", "endDay", "startMinute", "endMinute",
    };

    private static final String[] ALERT_COLUMNS = {
        "event_id", "begin", "end", "alarmTime", "creationTime", "receivedTime", "notifyTime",
        "state", "minutes",
    };

    private static final String[] NOTIFY_PATHS = {
        "", "calendars", "events", "instances", "reminders", "attendees", "extendedproperties",
        "calendar_alerts",
    };

    private DatabaseHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "calendar_standin.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "account_name TEXT, account_type TEXT, name TEXT, calendar_displayName TEXT, "
                    + "calendar_color INTEGER, calendar_color_index TEXT, "
                    + "calendar_access_level INTEGER DEFAULT 700, visible INTEGER NOT NULL DEFAULT 1, "
                    + "sync_events INTEGER NOT NULL DEFAULT 1, calendar_location TEXT, "
                    + "calendar_timezone TEXT, ownerAccount TEXT, canOrganizerRespond INTEGER DEFAULT 1, "
                    + "canModifyTimeZone INTEGER DEFAULT 1, maxReminders INTEGER DEFAULT 5, "
                    + "allowedReminders TEXT DEFAULT '0,1', allowedAvailability TEXT DEFAULT '0,1', "
                    + "allowedAttendeeTypes TEXT DEFAULT '0,1,2', isPrimary INTEGER, "
                    + "canPartiallyUpdate INTEGER DEFAULT 0, cal_sync1 TEXT, cal_sync2 TEXT, "
                    + "cal_sync3 TEXT, cal_sync4 TEXT, cal_sync5 TEXT, cal_sync6 TEXT, cal_sync7 TEXT, "
                    + "cal_sync8 TEXT, cal_sync9 TEXT, cal_sync10 TEXT, _sync_id TEXT, "
                    + "dirty INTEGER DEFAULT 0, mutators TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "calendar_id INTEGER NOT NULL, title TEXT, description TEXT, eventLocation TEXT, "
                    + "eventColor INTEGER, eventColor_index TEXT, eventStatus INTEGER, "
                    + "selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, dtstart INTEGER, dtend INTEGER, "
                    + "eventTimezone TEXT, eventEndTimezone TEXT, duration TEXT, "
                    + "allDay INTEGER NOT NULL DEFAULT 0, accessLevel INTEGER NOT NULL DEFAULT 0, "
                    + "availability INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0, "
                    + "hasExtendedProperties INTEGER NOT NULL DEFAULT 0, rrule TEXT, rdate TEXT, "
                    + "exrule TEXT, exdate TEXT, original_id INTEGER, original_sync_id TEXT, "
                    + "originalInstanceTime INTEGER, originalAllDay INTEGER, lastDate INTEGER, "
                    + "hasAttendeeData INTEGER NOT NULL DEFAULT 0, guestsCanModify INTEGER NOT NULL DEFAULT 0, "
                    + "guestsCanInviteOthers INTEGER NOT NULL DEFAULT 1, "
                    + "guestsCanSeeGuests INTEGER NOT NULL DEFAULT 1, organizer TEXT, isOrganizer INTEGER, "
                    + "customAppPackage TEXT, customAppUri TEXT, uid2445 TEXT, _sync_id TEXT, "
                    + "dirty INTEGER DEFAULT 0, mutators TEXT, deleted INTEGER NOT NULL DEFAULT 0, "
                    + "lastSynced INTEGER DEFAULT 0, sync_data1 TEXT, sync_data2 TEXT, sync_data3 TEXT, "
                    + "sync_data4 TEXT, sync_data5 TEXT, sync_data6 TEXT, sync_data7 TEXT, "
                    + "sync_data8 TEXT, sync_data9 TEXT, sync_data10 TEXT)");
            db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "event_id INTEGER, begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER, "
                    + "startMinute INTEGER, endMinute INTEGER)");
            db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "event_id INTEGER, minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER, "
                    + "attendeeRelationship INTEGER, attendeeType INTEGER, attendeeIdentity TEXT, "
                    + "attendeeIdNamespace TEXT)");
            db.execSQL("CREATE TABLE ExtendedProperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "event_id INTEGER, name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE CalendarAlerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "event_id INTEGER, begin INTEGER NOT NULL, end INTEGER NOT NULL, "
                    + "alarmTime INTEGER NOT NULL, creationTime INTEGER NOT NULL DEFAULT 0, "
                    + "receivedTime INTEGER NOT NULL DEFAULT 0, notifyTime INTEGER NOT NULL DEFAULT 0, "
                    + "state INTEGER NOT NULL, minutes INTEGER)");
            // Events carry the columns of their calendar, as the system provider's events view does.
            StringBuilder view = new StringBuilder("CREATE VIEW view_events AS SELECT Events._id AS _id");
            for (String c : EVENT_COLUMNS) {
                view.append(", Events.").append(c).append(" AS ").append(c);
            }
            for (String c : CALENDAR_COLUMNS) {
                view.append(", Calendars.").append(c).append(" AS ").append(c);
            }
            view.append(" FROM Events JOIN Calendars ON (Events.calendar_id=Calendars._id)");
            db.execSQL(view.toString());
            db.execSQL(joinView("view_instances", "Instances", INSTANCE_COLUMNS));
            db.execSQL(joinView("view_alerts", "CalendarAlerts", ALERT_COLUMNS));
        }

        /** A view of table joined with the events view on event_id, keeping the table's _id. */
        private static String joinView(String name, String table, String[] columns) {
            StringBuilder view = new StringBuilder("CREATE VIEW ").append(name)
                    .append(" AS SELECT ").append(table).append("._id AS _id");
            for (String c : columns) {
                view.append(", ").append(table).append('.').append(c).append(" AS ").append(c);
            }
            for (String c : EVENT_COLUMNS) {
                view.append(", view_events.").append(c).append(" AS ").append(c);
            }
            for (String c : CALENDAR_COLUMNS) {
                view.append(", view_events.").append(c).append(" AS ").append(c);
            }
            view.append(" FROM ").append(table).append(" JOIN view_events ON (")
                    .append(table).append(".event_id=view_events._id)");
            return view.toString();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the system calendar provider answers with MIME types for its
        // calendar, event and reminder URIs.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        int match = sMatcher.match(uri);
        switch (match) {
            case CALENDARS:
            case CALENDARS_ID:
                qb.setTables("Calendars");
                break;
            case EVENTS:
            case EVENTS_ID:
                qb.setTables("view_events");
                break;
            case INSTANCES:
            case INSTANCES_BY_DAY:
            case INSTANCES_SEARCH:
            case INSTANCES_SEARCH_BY_DAY:
                return queryInstances(db, uri, match, projection, selection, selectionArgs,
                        sortOrder);
            case REMINDERS:
            case REMINDERS_ID:
                qb.setTables("Reminders");
                break;
            case ATTENDEES:
            case ATTENDEES_ID:
                qb.setTables("Attendees");
                break;
            case EXTENDED_PROPERTIES:
            case EXTENDED_PROPERTIES_ID:
                qb.setTables("ExtendedProperties");
                break;
            case CALENDAR_ALERTS:
            case CALENDAR_ALERTS_ID:
                qb.setTables("view_alerts");
                break;
            case CALENDAR_ALERTS_BY_INSTANCE:
                qb.setTables("view_alerts");
                groupBy = "event_id,begin";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (match == CALENDARS_ID || match == EVENTS_ID || match == REMINDERS_ID
                || match == ATTENDEES_ID || match == EXTENDED_PROPERTIES_ID
                || match == CALENDAR_ALERTS_ID) {
            qb.appendWhere("_id=?");
            List<String> args = new ArrayList<String>();
            args.add(uri.getLastPathSegment());
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            selectionArgs = args.toArray(new String[args.size()]);
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
        return c;
    }

    /**
     * Instances between two times (or Julian days in the default time zone), computed from the
     * events of the visible and hidden calendars. The search variants keep the instances whose
     * title, description or location holds every word of the search string.
     */
    private Cursor queryInstances(SQLiteDatabase db, Uri uri, int match, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        long first = Long.parseLong(segments.get(2));
        long last = Long.parseLong(segments.get(3));
        boolean byDay = match == INSTANCES_BY_DAY || match == INSTANCES_SEARCH_BY_DAY;
        String tz = TimeZone.getDefault().getID();
        long begin;
        long end;
        if (byDay) {
            Time t = new Time(tz);
            begin = t.setJulianDay((int) first);
            t.setJulianDay((int) last + 1);
            end = t.toMillis(true) - 1;
        } else {
            begin = first;
            end = last;
        }
        db.beginTransaction();
        try {
            expandInstances(db, begin - DAY_MILLIS, end + DAY_MILLIS, tz);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("view_instances");
        List<String> args = new ArrayList<String>();
        if (byDay) {
            qb.appendWhere("startDay<=? AND endDay>=?");
            args.add(Long.toString(last));
            args.add(Long.toString(first));
        } else {
            qb.appendWhere("begin<=? AND end>=?");
            args.add(Long.toString(end));
            args.add(Long.toString(begin));
        }
        if (match == INSTANCES_SEARCH || match == INSTANCES_SEARCH_BY_DAY) {
            for (String word : segments.get(4).trim().split("\\s+")) {
                if (word.isEmpty()) {
                    continue;
                }
                qb.appendWhere(" AND (title LIKE ? OR description LIKE ? OR eventLocation LIKE ?)");
                String like = "%" + word + "%";
                args.add(like);
                args.add(like);
                args.add(like);
            }
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        Cursor c = qb.query(db, projection, selection, args.toArray(new String[args.size()]),
                null, null, sortOrder);
        // The instance rows are rebuilt on the next query, so the result is copied out now.
        MatrixCursor copy = new MatrixCursor(c.getColumnNames(), c.getCount());
        while (c.moveToNext()) {
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = c.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = c.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row[i] = null;
                        break;
                    default:
                        row[i] = c.getString(i);
                }
            }
            copy.addRow(row);
        }
        c.close();
        copy.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
        return copy;
    }


    private void expandInstances(SQLiteDatabase db, long begin, long end, String localTz) {
        // The system provider keeps expanded instances in a lasting cache. Here the whole table is
        // dropped and refilled for every instance query, so instance _id values are not stable
        // from one query to the next.
        db.delete("Instances", null, null);
        // Only rrule and the start, end or duration are read. Unlike in the system provider,
        // rdate, exrule, exdate and exception events tied by original_id are not applied. A moved
        // or cancelled occurrence therefore still appears at its ruled time, and the exception
        // event appears beside it as an instance of its own.
        Cursor c = db.query("Events", new String[] { "_id", "dtstart", "dtend", "duration",
                "eventTimezone", "allDay", "rrule" }, "deleted=0 AND dtstart<=?",
                new String[] { Long.toString(end) }, null, null, null);
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                long dtstart = c.getLong(1);
                boolean allDay = c.getInt(5) != 0;
                long length;
                if (!c.isNull(2)) {
                    length = c.getLong(2) - dtstart;
                } else {
                    length = parseDuration(c.getString(3));
                }
                String eventTz = allDay ? Time.TIMEZONE_UTC
                        : (c.isNull(4) ? localTz : c.getString(4));
                String rrule = c.getString(6);
                List<Long> starts = TextUtils.isEmpty(rrule)
                        ? Arrays.asList(dtstart)
                        : expandRule(rrule, dtstart, eventTz, begin - length, end);
                for (long start : starts) {
                    long stop = start + length;
                    if (start > end || stop < begin) {
                        continue;
                    }
                    String dayTz = allDay ? Time.TIMEZONE_UTC : localTz;
                    ContentValues v = new ContentValues();
                    v.put("event_id", id);
                    v.put("begin", start);
                    v.put("end", stop);
                    int startDay = julianDay(start, dayTz);
                    // An all-day event ends at midnight, which belongs to the day before.
                    int endDay = julianDay(allDay && stop > start ? stop - 1 : stop, dayTz);
                    v.put("startDay", startDay);
                    v.put("endDay", endDay);
                    v.put("startMinute", minuteOfDay(start, dayTz));
                    v.put("endMinute", minuteOfDay(stop, dayTz));
                    db.insert("Instances", null, v);
                }
            }
        } finally {
            c.close();
        }
    }

    private static int julianDay(long millis, String tz) {
        Time t = new Time(tz);
        t.set(millis);
        return Time.getJulianDay(millis, t.gmtoff);
    }

    private static int minuteOfDay(long millis, String tz) {
        Time t = new Time(tz);
        t.set(millis);
        return t.hour * 60 + t.minute;
    }

    /** RFC 2445 durations as the calendar writes them: P1D, P3600S, PT1H30M, P2W. */
    static long parseDuration(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        long total = 0;
        long number = 0;
        int sign = 1;
        for (char ch : duration.toCharArray()) {
            if (ch == '-') {
                sign = -1;
            } else if (Character.isDigit(ch)) {
                number = number * 10 + (ch - '0');
            } else {
                switch (ch) {
                    case 'W':
                        total += number * 7 * DAY_MILLIS;
                        break;
                    case 'D':
                        total += number * DAY_MILLIS;
                        break;
                    case 'H':
                        total += number * 60 * 60 * 1000;
                        break;
                    case 'M':
                        total += number * 60 * 1000;
                        break;
                    case 'S':
                        total += number * 1000;
                        break;
                    default:
                        break;
                }
                number = 0;
            }
        }
        return sign * total;
    }

    private static final String[] WEEK_DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

    /**
     * Start times of a repeating event from its first start up to windowEnd, keeping those at or
     * after windowStart. Rule parts other than FREQ, INTERVAL, COUNT, UNTIL, BYDAY, BYMONTHDAY and
     * WKST are not expanded: such a rule yields the first occurrence only.
     */
    static List<Long> expandRule(String rrule, long dtstart, String tz, long windowStart,
            long windowEnd) {
        List<Long> result = new ArrayList<Long>();
        String freq = null;
        int interval = 1;
        int count = -1;
        long until = Long.MAX_VALUE;
        String byDay = null;
        String byMonthDay = null;
        boolean supported = true;
        for (String part : rrule.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim().toUpperCase();
            String value = part.substring(eq + 1).trim();
            if ("FREQ".equals(key)) {
                freq = value.toUpperCase();
            } else if ("INTERVAL".equals(key)) {
                interval = Math.max(1, Integer.parseInt(value));
            } else if ("COUNT".equals(key)) {
                count = Integer.parseInt(value);
            } else if ("UNTIL".equals(key)) {
                Time t = new Time(Time.TIMEZONE_UTC);
                t.parse(value);
                until = t.toMillis(false);
            } else if ("BYDAY".equals(key)) {
                byDay = value.toUpperCase();
            } else if ("BYMONTHDAY".equals(key)) {
                byMonthDay = value;
            } else if (!"WKST".equals(key)) {
                supported = false;
            }
        }
        int field;
        if ("DAILY".equals(freq)) {
            field = Calendar.DAY_OF_MONTH;
        } else if ("WEEKLY".equals(freq)) {
            field = Calendar.WEEK_OF_YEAR;
        } else if ("MONTHLY".equals(freq)) {
            field = Calendar.MONTH;
        } else if ("YEARLY".equals(freq)) {
            field = Calendar.YEAR;
        } else {
            supported = false;
            field = 0;
        }
        if (!supported) {
            if (dtstart >= windowStart) {
                result.add(dtstart);
            }
            return result;
        }
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone(tz));
        base.setTimeInMillis(dtstart);
        int made = 0;
        for (int period = 0; period < 100000; period++) {
            Calendar p = (Calendar) base.clone();
            if (field == Calendar.MONTH || field == Calendar.YEAR) {
                // From the first of the month, so that a day the month lacks is skipped below
                // rather than moved.
                p.set(Calendar.DAY_OF_MONTH, 1);
            }
            p.add(field, period * interval);
            List<Long> candidates = new ArrayList<Long>();
            if ("WEEKLY".equals(freq) && byDay != null) {
                Calendar week = (Calendar) p.clone();
                // WKST is read and ignored, because weeks always run from Sunday here. Under RFC
                // 2445 this gives different dates for an INTERVAL above 1 when the rule names
                // another week start.
                week.add(Calendar.DAY_OF_MONTH, -(week.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
                for (int d = 0; d < 7; d++) {
                    if (Arrays.asList(byDay.split(",")).contains(WEEK_DAYS[d])) {
                        Calendar day = (Calendar) week.clone();
                        day.add(Calendar.DAY_OF_MONTH, d);
                        candidates.add(day.getTimeInMillis());
                    }
                }
            } else if ("MONTHLY".equals(freq) && byDay != null) {
                for (String spec : byDay.split(",")) {
                    String day = spec.substring(spec.length() - 2);
                    String ordinal = spec.substring(0, spec.length() - 2);
                    int weekDay = Arrays.asList(WEEK_DAYS).indexOf(day) + Calendar.SUNDAY;
                    int n = ordinal.isEmpty() ? 0 : Integer.parseInt(ordinal.replace("+", ""));
                    int days = p.getActualMaximum(Calendar.DAY_OF_MONTH);
                    List<Calendar> matches = new ArrayList<Calendar>();
                    for (int d = 1; d <= days; d++) {
                        Calendar c = (Calendar) p.clone();
                        c.set(Calendar.DAY_OF_MONTH, d);
                        if (c.get(Calendar.DAY_OF_WEEK) == weekDay) {
                            matches.add(c);
                        }
                    }
                    if (n == 0) {
                        for (Calendar c : matches) {
                            candidates.add(c.getTimeInMillis());
                        }
                    } else {
                        int index = n > 0 ? n - 1 : matches.size() + n;
                        if (index >= 0 && index < matches.size()) {
                            candidates.add(matches.get(index).getTimeInMillis());
                        }
                    }
                }
            } else if (field == Calendar.MONTH || field == Calendar.YEAR) {
                List<Integer> days = new ArrayList<Integer>();
                if (byMonthDay != null) {
                    for (String d : byMonthDay.split(",")) {
                        days.add(Integer.parseInt(d.trim()));
                    }
                } else {
                    days.add(base.get(Calendar.DAY_OF_MONTH));
                }
                int max = p.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int d : days) {
                    int dayOfMonth = d < 0 ? max + 1 + d : d;
                    if (dayOfMonth >= 1 && dayOfMonth <= max) {
                        Calendar c = (Calendar) p.clone();
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        candidates.add(c.getTimeInMillis());
                    }
                }
            } else {
                candidates.add(p.getTimeInMillis());
            }
            Collections.sort(candidates);
            for (long start : candidates) {
                if (start < dtstart) {
                    continue;
                }
                if (start > windowEnd || start > until || (count >= 0 && made >= count)) {
                    return result;
                }
                made++;
                if (start >= windowStart) {
                    result.add(start);
                }
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableFor(sMatcher.match(uri));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // No checks run before the insert, and the URI's query parameters are never read. The
        // system provider does more: it rejects an event without dtstart, takes calendar inserts
        // only from sync adapters, and sets hasAlarm on the event when a reminder is added.
        long id = mHelper.getWritableDatabase().insert(table, null, values);
        if (id < 0) {
            return null;
        }
        notifyChanged();
        return ContentUris.withAppendedId(baseUri(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sMatcher.match(uri);
        String table = tableFor(match);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String[] where = byId(uri, match, selection, selectionArgs);
        // Rows are changed exactly as given. The dirty flag and mutators are not set and lastDate
        // is not recomputed, all of which the system provider does for updates from apps.
        int count = mHelper.getWritableDatabase().update(table, values, where[0],
                Arrays.copyOfRange(where, 1, where.length));
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sMatcher.match(uri);
        String table = tableFor(match);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String[] where = byId(uri, match, selection, selectionArgs);
        String[] args = Arrays.copyOfRange(where, 1, where.length);
        int count;
        db.beginTransaction();
        try {
            if ("Events".equals(table)) {
                // The rows that belong to the deleted events go with them.
                Cursor c = db.query("Events", new String[] { "_id" }, where[0], args, null, null,
                        null);
                while (c.moveToNext()) {
                    String[] id = { c.getString(0) };
                    for (String child : new String[] { "Reminders", "Attendees",
                            "ExtendedProperties", "CalendarAlerts", "Instances" }) {
                        db.delete(child, "event_id=?", id);
                    }
                }
                c.close();
            }
            // Rows are removed at once. For app callers, the system provider instead marks an
            // event that has a sync id as deleted and dirty, and leaves it for the sync adapter.
            count = db.delete(table, where[0], args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    private static String tableFor(int match) {
        switch (match) {
            case CALENDARS:
            case CALENDARS_ID:
                return "Calendars";
            case EVENTS:
            case EVENTS_ID:
                return "Events";
            case REMINDERS:
            case REMINDERS_ID:
                return "Reminders";
            case ATTENDEES:
            case ATTENDEES_ID:
                return "Attendees";
            case EXTENDED_PROPERTIES:
            case EXTENDED_PROPERTIES_ID:
                return "ExtendedProperties";
            case CALENDAR_ALERTS:
            case CALENDAR_ALERTS_ID:
                return "CalendarAlerts";
            default:
                return null;
        }
    }

    private static Uri baseUri(Uri uri) {
        return new Uri.Builder().scheme(uri.getScheme()).authority(AUTHORITY)
                .appendPath(uri.getPathSegments().get(0)).build();
    }

    /** The selection, narrowed to the row id when the URI names one, followed by its arguments. */
    private static String[] byId(Uri uri, int match, String selection, String[] selectionArgs) {
        List<String> out = new ArrayList<String>();
        String where = selection;
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (uri.getPathSegments().size() == 2 && TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            where = TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
            args.add(0, uri.getLastPathSegment());
        }
        out.add(where);
        out.addAll(args);
        return out.toArray(new String[out.size()]);
    }

    private void notifyChanged() {
        for (String path : NOTIFY_PATHS) {
            Uri u = path.isEmpty() ? CalendarContract.CONTENT_URI
                    : Uri.withAppendedPath(CalendarContract.CONTENT_URI, path);
            getContext().getContentResolver().notifyChange(u, null, false);
        }
    }
}
