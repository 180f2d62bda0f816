/*
 * Gives each calendar row a fill and stroke color pair, chosen from the calendar's name and
 * account type. The first getInstance call builds the one shared instance, and that builds an
 * asynchronous query of the calendars provider. onQueryComplete then fills a map from calendar row
 * id to color pair. Until that query completes, or if it fails or returns no cursor,
 * getColorByCalendarId returns null, so callers must handle a missing entry.
 */
package cn.dradaria.calendar.event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import cn.dradaria.calendar.AsyncQueryService;

import java.util.HashMap;

public class EventColorMgr {
    /**
     * The column order here fixes the INDEX_ constants below: _id at 0, account_type at 1, name at
     * 2; reordering one without the other misreads the cursor.
     */
    private static final String PROJECTION_CALENDARS[] = new String[] { "_id", "account_type", "name", };

    public static final int INDEX_ROW_ID = 0;
    public static final int INDEX_ACCOUNT_TYPE = 1;
    public static final int INDEX_NAME = 2;
    public static final int COLOR_FILL_DEFAULT = 0xffe4f5ff;
    public static final int COLOR_STOKE_DEFAULT = 0xff75c5f4;
    public static final int COLOR_FILL_LOCAL = 0xffe4f5ff;
    public static final int COLOR_STOKE_LOCAL = 0xff75c5f4;
    public static final int COLOR_FILL_EXCHANGE = 0xfffff0e9;
    public static final int COLOR_STOKE_EXCHANGE = 0xfff9c6af;
    public static final int COLOR_FILL_GOOGLE = 0xfffff1fe;
    public static final int COLOR_STOKE_GOOGLE = 0xffdfc3f6;
    public static final int COLOR_FILL_NUBIA = 0xffe7fbe6;
    public static final int COLOR_STOKE_NUBIA = 0xff96d495;
    public static final int COLOR_FILL_BIRTHDAY = 0xfffff4df;
    public static final int COLOR_STOKE_BIRTHDAY = 0xffeec475;

    /**
     * Built lazily by getInstance and then reused, so only the Context passed on the first call is
     * ever used.
     */
    private static EventColorMgr mInstance;
    private HashMap<Long, EventColor> mCalendarIdColor;
    private QueryHandler mQueryHandler;

    /**
     * The handler must exist before query() runs, since query() starts the provider query through
     * it.
     */
    private EventColorMgr(Context context) {
        mQueryHandler = new QueryHandler(context);
        mCalendarIdColor = new HashMap<Long, EventColor>();
        query();
    }

    /**
     * Token 0 and a null cookie are passed, and onQueryComplete ignores both. An exception while
     * starting the query is printed and swallowed, which leaves the map empty.
     */
    private void query() {
        try {
            mCalendarIdColor.clear();
            mQueryHandler.startQuery(0, null, CalendarContract.Calendars.CONTENT_URI, PROJECTION_CALENDARS, null,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the single instance; only the first call builds it and starts its query, and later
     * calls ignore their argument.
     */
    public static EventColorMgr getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new EventColorMgr(ctx);
        }
        return mInstance;
    }

    /**
     * Returns null for an id not yet loaded or not present in the provider; the caller gets the
     * same EventColor object the map holds.
     */
    public EventColor getColorByCalendarId(long id) {
        return mCalendarIdColor.get(id);
    }

    private class QueryHandler extends AsyncQueryService {

        public QueryHandler(Context context) {
            super(context);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        }

        /**
         * The checks run in order, so the name wins over the account type: a row named "Contact
         * Birthday" gets the birthday pair whatever its account type. Any unmatched account type,
         * null included, falls to the local pair; for example, row id 5 with an unknown type maps
         * to fill 0xffe4f5ff and stroke 0xff75c5f4. A duplicate row id replaces the earlier entry.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            try {
                if (null == cursor) {
                    Log.i("abcd", "buildQueryResult, cursor == null");
                    return;
                } else {
                    Log.d("abcd", "buildQueryResult query end,cursor.getCount:" + cursor.getCount());

                    while (cursor.moveToNext()) {
                        long rowId = cursor.getLong(INDEX_ROW_ID);
                        String accountType = cursor.getString(INDEX_ACCOUNT_TYPE);
                        String name = cursor.getString(INDEX_NAME);
                        EventColor color;
                        if ("Contact Birthday".equals(name)) {
                            color = new EventColor(COLOR_FILL_BIRTHDAY, COLOR_STOKE_BIRTHDAY);
                        } else if ("com.android.exchange".equals(accountType)) {
                            color = new EventColor(COLOR_FILL_EXCHANGE, COLOR_STOKE_EXCHANGE);
                        } else if ("com.google".equals(accountType)) {
                            color = new EventColor(COLOR_FILL_GOOGLE, COLOR_STOKE_GOOGLE);
                        } else if ("com.ztemt".equals(accountType)) {
                            color = new EventColor(COLOR_FILL_NUBIA, COLOR_STOKE_NUBIA);
                        } else {
                            color = new EventColor(COLOR_FILL_LOCAL, COLOR_STOKE_LOCAL);
                        }
                        mCalendarIdColor.put(rowId, color);
                    }
                    // The cursor is closed only after every row is read; if a read throws, the
                    // catch prints the trace, and entries already put stay in the map.
                    cursor.close();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * A non-static inner class, so every instance is tied to an EventColorMgr. The constructor
     * always overwrites the default field values.
     */
    public class EventColor {
        public int mFill = COLOR_FILL_DEFAULT;
        public int mStroke = COLOR_STOKE_DEFAULT;

        public EventColor(int fill, int stroke) {
            mFill = fill;
            mStroke = stroke;
        }

    }

}
