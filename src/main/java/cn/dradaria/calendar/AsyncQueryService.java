/*
 * Wraps ContentResolver query, update and delete calls in Runnables posted to this Handler, then
 * passes each result, with the caller's token and cookie, to an overridable on...Complete method.
 * The resolver call and its callback both run on the handler's looper thread, one right after the
 * other, so the caller's own call returns before the operation runs. Subclasses override only the
 * callbacks they need; the rest do nothing.
 */
package cn.dradaria.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs content provider operations for the app and calls the on...Complete methods back on the
 * thread that created it (the main thread when that one has no looper). Updates and deletes may
 * be delayed.
 */
public class AsyncQueryService extends Handler {
    /**
     * Shared by every instance, so tokens are unique across the app until the int wraps past its
     * maximum.
     */
    private static final AtomicInteger sNextToken = new AtomicInteger(0);

    private final ContentResolver mResolver;

    public AsyncQueryService(Context context) {
        // A thread without a looper, such as a plain worker thread, falls back to the main looper.
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        mResolver = context.getContentResolver();
    }

    public final int getNextToken() {
        return sNextToken.getAndIncrement();
    }

    public void startQuery(final int token, final Object cookie, final Uri uri,
            final String[] projection, final String selection, final String[] selectionArgs,
            final String orderBy) {
        post(new Runnable() {
            @Override
            public void run() {
                // The override receives the cursor, which may be null, and is the one to close it,
                // as the shown overrides do.
                onQueryComplete(token, cookie,
                        mResolver.query(uri, projection, selection, selectionArgs, orderBy));
            }
        });
    }

    public void startUpdate(final int token, final Object cookie, final Uri uri,
            final ContentValues values, final String selection, final String[] selectionArgs,
            long delayMillis) {
        // Handler treats a negative delay as zero; the update still runs on a later turn of the
        // looper, never inside this call.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onUpdateComplete(token, cookie,
                        mResolver.update(uri, values, selection, selectionArgs));
            }
        }, delayMillis);
    }

    public void startDelete(final int token, final Object cookie, final Uri uri,
            final String selection, final String[] selectionArgs, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onDeleteComplete(token, cookie, mResolver.delete(uri, selection, selectionArgs));
            }
        }, delayMillis);
    }

    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    protected void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

    protected void onDeleteComplete(int token, Object cookie, int result) {
    }
}
