/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the host
 * (Robolectric) does not have: raw contacts and their data rows in SQLite, with the e-mail and
 * phone filter lookups.
 */
package cn.dradaria.hoststandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Only raw_contacts, data and the two filter paths are known, where the real provider answers many
 * more URIs, and writes go only to the first two.
 */
public class ContactsProviderStandIn extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int EMAILS_FILTER = 3;
    private static final int PHONES_FILTER = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.contacts", "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI("com.android.contacts", "data", DATA);
        MATCHER.addURI("com.android.contacts", "data/emails/filter/*", EMAILS_FILTER);
        MATCHER.addURI("com.android.contacts", "data/phones/filter/*", PHONES_FILTER);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, display_name TEXT)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY"
                        + " AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL");
                for (int i = 1; i <= 15; i++) {
                    data.append(", data").append(i).append(" TEXT");
                }
                db.execSQL(data.append(")").toString());
                // Data rows as the real provider shows them: with their contact and its name.
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS"
                        + " contact_id, raw_contacts.display_name AS display_name FROM data"
                        + " JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        int match = MATCHER.match(uri);
        if (match == EMAILS_FILTER || match == PHONES_FILTER) {
            // Name or address (number) starting with the typed text.
            String prefix = uri.getLastPathSegment() + "%";
            String filter = "mimetype = ? AND (display_name LIKE ? OR data1 LIKE ?)";
            String[] args = {match == EMAILS_FILTER ? Email.CONTENT_ITEM_TYPE
                    : Phone.CONTENT_ITEM_TYPE, prefix, prefix};
            return db.query("view_data", projection,
                    DatabaseUtils.concatenateWhere(filter, selection), selectionArgs == null ? args
                    : DatabaseUtils.appendSelectionArgs(args, selectionArgs), null, null, sortOrder);
        }
        return db.query(match == DATA ? "view_data" : table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The display_name is kept as inserted, while the real provider derives a contact's
        // display name from its data rows.
        long id = db.insertOrThrow(table(uri), null, values);
        if (MATCHER.match(uri) == RAW_CONTACTS && !values.containsKey("contact_id")) {
            // Without aggregation every raw contact is its own contact.
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            db.update("raw_contacts", contact, "_id = ?", new String[]{String.valueOf(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed outright and their data rows stay, while the real provider, for a
        // caller that is not a sync adapter, only marks raw contacts as deleted.
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the real provider gives the MIME type of each URI it knows.
        return null;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return "raw_contacts";
            case DATA:
                return "data";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
