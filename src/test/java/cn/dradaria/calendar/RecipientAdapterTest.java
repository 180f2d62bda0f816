/*
 * Checks that RecipientAdapter, set on a MultiAutoCompleteTextView with a comma tokenizer, offers
 * only email contacts whose display name or address begins with the typed text. Each suggestion is
 * read back as a pair: display name, then address.
 */
package cn.dradaria.calendar;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.MultiAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipientAdapterTest {

    /**
     * Inserts a raw contact with a display name, then one data row linked to it by RAW_CONTACT_ID.
     * The mime type decides whether DATA1 is read as an email address or a phone number.
     */
    private static void addContact(ContentResolver resolver, String name, String mimeType, String address) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        Uri rawUri = resolver.insert(RawContacts.CONTENT_URI, raw);
        ContentValues data = new ContentValues();
        data.put(Data.RAW_CONTACT_ID, ContentUris.parseId(rawUri));
        data.put(Data.MIMETYPE, mimeType);
        data.put(Data.DATA1, address);
        resolver.insert(Data.CONTENT_URI, data);
    }

    @Test
    public void typingOffersContactsWhoseNameOrAddressStartsWithIt() {
        // The contacts provider must be registered before the resolver is used.
        StandIns.register();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // "Ann Lee" matches by name, Zoe matches by the address "anna.z", Bob matches neither, and
        // "Anny" matches by name but has only a phone row, so exactly two are expected.
        addContact(resolver, "Ann Lee", Email.CONTENT_ITEM_TYPE, "lee@example.com");
        addContact(resolver, "Zoe", Email.CONTENT_ITEM_TYPE, "anna.z@example.com");
        addContact(resolver, "Bob", Email.CONTENT_ITEM_TYPE, "bob@example.com");
        addContact(resolver, "Anny", Phone.CONTENT_ITEM_TYPE, "5550100");

        RecipientAdapter adapter = new RecipientAdapter(context);
        adapter.setAccount(new Account("me@example.com", "com.google"));
        MultiAutoCompleteTextView to = new MultiAutoCompleteTextView(context);
        to.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        to.setAdapter(adapter);
        // Typing starts filtering, and the results are delivered on the main looper, so the idle
        // is needed before the count is read.
        to.append("ann");
        shadowOf(Looper.getMainLooper()).idle();

        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Item [0] is the display name and [1] the address; the expected string also fixes the
            // order in which they are offered.
            offered.add(adapter.getItem(i)[0] + " " + adapter.getItem(i)[1]);
        }
        assertEquals("[Ann Lee lee@example.com, Zoe anna.z@example.com]", offered.toString());
    }
}
