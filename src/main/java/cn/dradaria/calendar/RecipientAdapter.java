/*
 * Recipient adapter that changes only how accounts are set.
 */
package cn.dradaria.calendar;

import android.accounts.Account;
import android.content.Context;

import cn.dradaria.ex.chips.BaseRecipientAdapter;

public class RecipientAdapter extends BaseRecipientAdapter {
    public RecipientAdapter(Context context) {
        super(context);
    }
    
    public RecipientAdapter(int queryMode, Context context) {
        super(queryMode, context);
    }
    
    @Override
    public void setAccount(Account account) {
        if (account != null) {
            // Passes a new account with the same name and type "unknown". A null account is
            // ignored, so the base adapter keeps its previous one.
            super.setAccount(new Account(account.name, "unknown"));
        }
    }
}
