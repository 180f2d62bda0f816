package cn.dradaria.ex.chips;

import android.accounts.Account;

/**
 * This interface provides API for specifying an account name.
 */
public interface AccountSpecifier {

    /**
     * Sets an account, using the specified {@link Account} object.
     * @param account The {@link Account} object with which to initialize.
     */
    void setAccount(Account account);

}
