/*
 * Drives a recipient autocomplete: getFilter's filter queries the contacts provider's email or
 * phone filter URI for the typed text, optionally ranking the set account first. It then swaps the
 * rows into mEntries, which getCount, getItem and getView read. convertResultToString turns a
 * picked row into the address text placed in the field.
 */
package cn.dradaria.ex.chips;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.util.Rfc822Token;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests recipients while typing: contacts whose name or e-mail address (or phone number in the
 * phone query mode) starts with the typed text. Each item is {name, address}.
 */
public class BaseRecipientAdapter extends BaseAdapter implements Filterable, AccountSpecifier {
    public static final int QUERY_TYPE_EMAIL = 0;
    public static final int QUERY_TYPE_PHONE = 1;

    /**
     * Column 0 is the contact name; column 1 is the address or number, depending on which filter
     * URI is queried.
     */
    private static final String[] PROJECTION = {
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Data.DATA1
    };

    private final Context mContext;
    private final int mQueryMode;
    private Account mAccount;
    /**
     * Replaced as a whole by publishResults, never changed in place.
     */
    private List<String[]> mEntries = new ArrayList<String[]>();

    public BaseRecipientAdapter(Context context) {
        // The one-argument constructor always queries e-mail addresses.
        this(QUERY_TYPE_EMAIL, context);
    }

    public BaseRecipientAdapter(int queryMode, Context context) {
        mContext = context;
        mQueryMode = queryMode;
    }

    /** The account whose contacts the provider ranks first. */
    @Override
    public void setAccount(Account account) {
        mAccount = account;
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public String[] getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a new filter result arrives.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a simple_list_item_2 with text1 and text2.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position)[0]);
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position)[1]);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread, so it only builds a local list and leaves
                // mEntries alone.
                List<String[]> entries = new ArrayList<String[]>();
                // Null or empty input yields an empty list, which clears the suggestions.
                if (constraint != null && constraint.length() > 0) {
                    // The typed text becomes one encoded path segment of the provider's filter
                    // URI.
                    Uri.Builder builder = (mQueryMode == QUERY_TYPE_PHONE
                            ? Phone.CONTENT_FILTER_URI : Email.CONTENT_FILTER_URI).buildUpon()
                            .appendPath(constraint.toString());
                    if (mAccount != null) {
                        // Both account name and type are passed so the provider can rank that
                        // account's contacts first.
                        builder.appendQueryParameter(ContactsContract.PRIMARY_ACCOUNT_NAME, mAccount.name)
                                .appendQueryParameter(ContactsContract.PRIMARY_ACCOUNT_TYPE, mAccount.type);
                    }
                    Cursor cursor = mContext.getContentResolver().query(builder.build(), PROJECTION,
                            null, null, null);
                    // A null cursor is treated as no matches.
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                entries.add(new String[]{cursor.getString(0), cursor.getString(1)});
                            }
                        } finally {
                            // Closed in finally, even when reading a row throws.
                            cursor.close();
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = entries;
                results.count = entries.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so swapping the list and notifying here keeps the view
                // and the data in step.
                mEntries = (List<String[]>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                String[] entry = (String[]) resultValue;
                // Builds an RFC 822 address with the name as display part and the address as
                // address part, with no comment.
                return new Rfc822Token(entry[0], entry[1], null).toString();
            }
        };
    }
}
