/*
 * Exports calendar events as vCalendar strings and hands each one to registered handlers. The
 * calls go in this order: addHandler, then init, which calls each handler's onInit and queries the
 * event ids, then createOneEntry once per event until isAfterLast, then terminate. For each id,
 * createOneEntryInternal loads the event with its reminders and attendees through an
 * EntityIterator, and a VCalendarBuilderDirector drives a fresh VCalendarBuilder to produce the
 * text. mErrorReason is shared state that both the composer and HandlerForOutputStream write on
 * failure, and getErrorReason reports it.
 */
package cn.dradaria.vcalendar.vcreator;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.EventsEntity;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class for composing multiple vCalendar20 entries. The events to export
 * are selected in {@link #init()}, and each composed entry is passed to the
 * registered handlers.
 */
public class VCalendar20Composer {
    private static final String LOG_TAG = "VCalender20Composer";

    /**
     * getErrorReason returns one of these strings, FAILURE_IOEXCEPTION, or a reason set by a
     * handler.
     */
    public static final String NO_ERROR = "No error";
    public static final String FAILURE_REASON_NOT_INITIALIZED = "The vCalendar composer object is not correctly initialized";
    public static final String FAILURE_REASON_UNSUPPORTED_URI = "The Uri vCalendar20 composer received is not supported by the composer.";
    public static final String FAILURE_REASON_NO_ENTRY = "There's no exportable in the database";
    public static final String FAILURE_REASON_FAILED_TO_GET_DATABASE_INFO = "Failed to get database information";

    private static final String UTF_8 = "UTF-8";

    public static class VCalendarConfig {
        /**
         * Version used by the single-argument constructor.
         */
        public static final int VERSION = VCalendarBuilder.VERSION_VCAL20;
    }

    /**
     * onInit runs once in init, onEntryCreated runs once per composed event, and onTerminate runs
     * in terminate.
     */
    public interface OneEntryHandler {
        public boolean onInit(Context context);

        public boolean onEntryCreated(String vCalendarString);

        public void onTerminate();
    }

    /**
     * Only ids are read here; the full rows of each event are loaded later in
     * createOneEntryInternal.
     */
    private static final String[] sEventProjection = new String[] { Events._ID, };

    private final int mVCalVersion;
    private final ContentResolver mContentResolver;
    private final Context mContext;

    /**
     * When true, the first handler that fails stops init or the current entry; when false, handler
     * results are ignored.
     */
    private final boolean mCareHandlerErrors;
    private final List<OneEntryHandler> mHandlerList;

    /**
     * Set in init; getColumnIndex gives -1 when the column is absent, and createOneEntry then
     * skips entries.
     */
    private int mIdColumn;
    private String mErrorReason = NO_ERROR;
    /**
     * Null before init, after a failed query and after terminate; createOneEntry treats null as
     * not initialized.
     */
    private Cursor mCursor;
    private boolean mTerminateIsCalled;

    private final String mCharsetString;

    /**
     * @param context
     * @param vCalVersion
     *            vCalendar version passed to the builder.
     * @param careHandlerErrors
     *            Set to be true when a handler failure should stop the
     *            composition.
     */
    public VCalendar20Composer(final Context context, final int vCalVersion,
            final boolean careHandlerErrors) {
        mContext = context;
        mVCalVersion = vCalVersion;
        mCareHandlerErrors = careHandlerErrors;
        mContentResolver = context.getContentResolver();
        mHandlerList = new ArrayList<OneEntryHandler>();
        mCharsetString = UTF_8;
    }

    public VCalendar20Composer(final Context context) {
        this(context, VCalendarConfig.VERSION, true);
    }

    /**
     * Handlers must be added before init, or their onInit is never called; null is ignored.
     */
    public void addHandler(final OneEntryHandler handler) {
        if (handler != null) {
            mHandlerList.add(handler);
        }
    }

    /**
     * Must be called before {@link #createOneEntry()}.
     */
    public boolean init() {
        return init(null, null);
    }

    /**
     * Must be called before {@link #createOneEntry()}.
     * 
     * @return Returns true when initialization is successful and all the
     *         handlers return true. Otherwise false.
     */
    public boolean init(final String selection, final String[] selectionArgs) {
        return init(
              Events.CONTENT_URI,
              selection, selectionArgs, null);
    }

    /**
     * @param uri
     *            Uri for obtaining events. Only the events Uri is supported.
     * @return Returns true when initialization is successful and all the
     *         handlers return true. Otherwise false.
     */
    public boolean init(final Uri uri, final String selection, final String[] selectionArgs,
            final String sortOrder) {
        // Returns without changing mErrorReason, so getErrorReason still reports the previous
        // reason.
        if (uri == null) {
            return false;
        }
        
        if (mCareHandlerErrors) {
            // Tracks the handlers that initialized successfully so they can be terminated if a
            // later handler fails. Example: with A, B and C, if B fails then A.onTerminate runs
            // and C is never initialized.
            final List<OneEntryHandler> finishedList = new ArrayList<OneEntryHandler>(
                    mHandlerList.size());
            for (final OneEntryHandler handler : mHandlerList) {
                if (!handler.onInit(mContext)) {
                    // Error happened.
                    for (final OneEntryHandler finishedHandler : finishedList) {
                        finishedHandler.onTerminate();
                    }
                    return false;
                }
                finishedList.add(handler);
            }
        } else {
            for (final OneEntryHandler handler : mHandlerList) {
                handler.onInit(mContext);
            }
        }

        // Handlers are already initialized at this point, so a failure below returns false with
        // them still open; only terminate calls their onTerminate.
        String[] projection = sEventProjection;
        // Only an exact match with Events.CONTENT_URI is accepted; any other Uri sets the
        // unsupported reason.
        if (Events.CONTENT_URI.equals(uri)) {
	        mCursor = mContentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
	        if (mCursor == null) {
	            mErrorReason = FAILURE_REASON_FAILED_TO_GET_DATABASE_INFO;
	            return false;
	        }
	
	        // An empty result closes the cursor, and the finally block sets it to null even if
	        // close throws, so a later createOneEntry reports not initialized.
	        if (getCount() == 0 || !mCursor.moveToFirst()) {
	            try {
	                mCursor.close();
	            } catch (final SQLiteException e) {
	                Log.e(LOG_TAG, "SQLiteException on Cursor#close(): " + e.getMessage());
	            } finally {
	                mCursor = null;
	                mErrorReason = FAILURE_REASON_NO_ENTRY;
	            }
	            return false;
	        }
	        mIdColumn = mCursor.getColumnIndex(Events._ID);
        } else {
            mErrorReason = FAILURE_REASON_UNSUPPORTED_URI;
			return false;
		}

        return true;
    }

    /**
     * 
     * @return true if there's entry to be built. Otherwise false
     */
    public boolean createOneEntry() {
        return createOneEntry(null);
    }

    /**
     * Composes the vCalendar of the event at the current cursor position,
     * passes it to the handlers and moves to the next event.
     * 
     * @return false when the composer is not initialized, composing failed or
     *         a handler failed while handler errors are cared. Otherwise true.
     */
    public boolean createOneEntry(final Method getEntityIteratorMethod) {
        // Once every event has been consumed the cursor is after the last row, so a further call
        // also returns false with the not-initialized reason.
        if (mCursor == null || mCursor.isAfterLast()) {
            mErrorReason = FAILURE_REASON_NOT_INITIALIZED;
            return false;
        }
        String vCalendarString = "";
        try {
            // Without an id column the entry is skipped: true is returned, no handler is called,
            // and the finally block still advances the cursor.
            if (mIdColumn >= 0) {
                vCalendarString = createOneEntryInternal(mCursor.getString(mIdColumn),
                        getEntityIteratorMethod);
                Log.i(LOG_TAG, "createOneEntry: \n"+vCalendarString);
            } else {
                Log.e(LOG_TAG, "Incorrect mIdColumn: " + mIdColumn);
                return true;
            }
        } catch (VCalendarException e) {
            Log.e(LOG_TAG, "VCardException has been thrown: " + e.getMessage());
            return false;
        } catch (OutOfMemoryError e) {
        	Log.e(LOG_TAG, "OutOfMemoryError occured. Ignore the entry.");
            System.gc();
            return true;
        } finally {
            // Always advance to the next event, even on errors.
            mCursor.moveToNext();
        }

        // vCalendarString is "" when no data was found for the id, and handlers still receive that
        // empty string.
        if (mCareHandlerErrors) {
            for (final OneEntryHandler handler : mHandlerList) {
                // Handlers after the failing one do not get this entry, and the cursor has already
                // moved on.
                if (!handler.onEntryCreated(vCalendarString)) {
                    return false;
                }
            }
        } else {
            for (final OneEntryHandler handler : mHandlerList) {
                handler.onEntryCreated(vCalendarString);
            }
        }
        return true;
    }

    /**
     * Loads one event by id, groups its sub-rows by the string form of their Uri, and passes the
     * event values with the reminder and attendee lists to the director. A list is null when the
     * event has no rows of that kind.
     */
    private String createOneEntryInternal(final String eventId,
            final Method getEntityIteratorMethod) throws VCalendarException {
        final Map<String, List<ContentValues>> contentValuesListMap = new HashMap<String, List<ContentValues>>();

        EntityIterator entityIterator = null;
        try {
        	final Uri uri = Events.CONTENT_URI;
        	final String[] selectionArgs = new String[] {eventId};
        	if (getEntityIteratorMethod != null) {
                try {
                    // The method is invoked with a null receiver, so it must be static and take
                    // (ContentResolver, Uri, selection, selectionArgs, sortOrder). Argument and
                    // access errors are only logged, which leaves the iterator null and the result
                    // "".
                    entityIterator = (EntityIterator) getEntityIteratorMethod.invoke(null,
                            new Object[] { mContentResolver, uri,
                            		Events._ID+"=?",
                            		selectionArgs,
                                    null });
                } catch (final IllegalArgumentException e) {
                    Log.e(LOG_TAG, "IllegalArgumentException has been thrown: " + e.getMessage());
                } catch (final IllegalAccessException e) {
                    Log.e(LOG_TAG, "IllegalAccessException has been thrown: " + e.getMessage());
                } catch (final InvocationTargetException e) {
                    Log.e(LOG_TAG, "InvocationTargetException has been thrown: ");
                    for (final StackTraceElement stackTraceElement : e.getCause()
                            .getStackTrace()) {
                        Log.e(LOG_TAG, "    at " + stackTraceElement.toString());
                    }
                    // Only a failure inside the invoked method aborts the entry, by rethrowing it
                    // as a VCalendarException.
                    throw new VCalendarException("InvocationTargetException has been thrown: "
                            + e.getCause().getMessage());
                }
            } else {
            	// Without a reflective method, all columns are queried and wrapped by
            	// EventsEntity.newEntityIterator.
            	final Cursor cursor = mContentResolver.query(
            			uri, null,
            			Events._ID+"=?", selectionArgs, null);
            	entityIterator = EventsEntity.newEntityIterator(cursor, mContentResolver);            
            }
        	
        	if (entityIterator == null) {
                Log.e(LOG_TAG, "EntityIterator is null");
                return "";
            }
        	
        	if (!entityIterator.hasNext()) {
                Log.w(LOG_TAG, "Data does not exist. eventId: "
                        + eventId);
                return "";
            }
        	// The selection is on _ID, so only the first entity is read.
        	final Entity entity = entityIterator.next();
            for (final Entity.NamedContentValues namedContentValues : entity.getSubValues()) {
                final ContentValues contentValues = namedContentValues.values;
                final String key = namedContentValues.uri.toString();
                if (key != null) {
                    // Rows of any Uri are stored, but only the Reminders and Attendees keys are
                    // passed on below.
                    List<ContentValues> contentValuesList = contentValuesListMap.get(key);
                    if (contentValuesList == null) {
                        contentValuesList = new ArrayList<ContentValues>();
                        contentValuesListMap.put(key, contentValuesList);
                    }
                    contentValuesList.add(contentValues);
                }
            }

            Log.d(LOG_TAG, "Event Values:" + entity.getEntityValues().toString());
            Log.d(LOG_TAG, "Reminder Values:" + contentValuesListMap.get(Reminders.CONTENT_URI.toString()));
            Log.d(LOG_TAG, "Attendee Values:" + contentValuesListMap.get(Attendees.CONTENT_URI.toString()));

            final VCalendarBuilderDirector director = new VCalendarBuilderDirector(null, 
            		entity.getEntityValues(), 
            		contentValuesListMap.get(Reminders.CONTENT_URI.toString()),
            		contentValuesListMap.get(Attendees.CONTENT_URI.toString()));

        	// A new builder per event keeps each entry's text separate, because the builder's
        	// buffer is never cleared.
        	final AbstractVCalendarBuilder builder = new VCalendarBuilder(mVCalVersion);
            
            return director.build(builder);
        } finally {
            // Runs on every path, including the early returns of "".
            if (entityIterator != null) {
                entityIterator.close();
            }
        }
    }

    /**
     * Calls onTerminate on every handler whether or not its onInit succeeded, then closes the
     * cursor; the flag keeps finalize from doing this again.
     */
    public void terminate() {
        for (OneEntryHandler handler : mHandlerList) {
            handler.onTerminate();
        }

        if (mCursor != null) {
            try {
                mCursor.close();
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "SQLiteException on Cursor#close(): " + e.getMessage());
            }
            mCursor = null;
        }

        mTerminateIsCalled = true;
    }

    /**
     * Runs terminate only if the caller never did.
     */
    @Override
    public void finalize() {
        if (!mTerminateIsCalled) {
            terminate();
        }
    }

    /**
     * @return the number of available events.
     */
    public int getCount() {
        // Counts all rows of the query, including events already consumed; 0 when there is no
        // cursor.
        return (mCursor != null) ? mCursor.getCount() : 0;
    }

    /**
     * False when there is no cursor, even though createOneEntry would then fail.
     */
    public boolean isAfterLast() {
        return mCursor != null && mCursor.isAfterLast();
    }

    /**
     * @return Return the error reason if possible.
     */
    public String getErrorReason() {
        return mErrorReason;
    }

    /**
     * An inner class, so it writes the enclosing composer's mErrorReason and uses its charset when
     * writing entries to the stream.
     */
    public class HandlerForOutputStream implements OneEntryHandler {
        private static final String LOG_TAG = "VCalendar20Composer.HandlerForOutputStream";

        private boolean mOnTerminateIsCalled = false;

        private Writer mWriter;
        private final OutputStream mOutputStream;

        public HandlerForOutputStream(final OutputStream outputStream) {
            mOutputStream = outputStream;
        }

        public boolean onInit(final Context context) {
            try {
                // The writer exists only after onInit; onEntryCreated depends on it.
                mWriter = new BufferedWriter(new OutputStreamWriter(mOutputStream, mCharsetString));
            } catch (final UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "Unsupported charset: " + mCharsetString);
                mErrorReason = "Encoding is not supported (usually this does not happen!): " + mCharsetString;
                return false;
            }

            return true;
        }

        public boolean onEntryCreated(final String vCalendarString) {
            try {
                // Each entry is written as is, with no separator added, and stays buffered until
                // onTerminate flushes.
                mWriter.write(vCalendarString);
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOException occurred during exportOneContactData: " + e.getMessage());
                mErrorReason = FAILURE_IOEXCEPTION;
                return false;
            }
            return true;
        }

        /**
         * Flushes the buffered text and, for a FileOutputStream, syncs it to the device before
         * closing. Closing the writer also closes the wrapped stream, and errors from close are
         * ignored.
         */
        public void onTerminate() {
            mOnTerminateIsCalled = true;
            if (mWriter != null) {
                try {
                    mWriter.flush();
                    if (mOutputStream != null && mOutputStream instanceof FileOutputStream) {
                        ((FileOutputStream) mOutputStream).getFD().sync();
                    }
                } catch (IOException e) {
                    // Flush and sync errors are logged and set as the composer's error reason.
                    Log.d(LOG_TAG, "IOException during closing the output stream: " + e.getMessage());
                    mErrorReason = FAILURE_IOEXCEPTION;
                } finally {
                    try {
                        mWriter.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        public void finalize() {
            if (!mOnTerminateIsCalled) {
                onTerminate();
            }
        }
    }

    /**
     * Set by HandlerForOutputStream when writing, flushing or syncing fails.
     */
    public static final String FAILURE_IOEXCEPTION = "IO Exception";
}
