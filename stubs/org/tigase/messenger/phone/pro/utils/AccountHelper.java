package org.tigase.messenger.phone.pro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;

/**
 * Replacement of the outside messenger: called members only.
 */
public class AccountHelper {

    private AccountHelper() {
    }

    /** The messenger account (type org.tigase.messenger) with this name, or null. */
    public static Account getAccount(AccountManager accountManager, String name) {
        for (Account account : accountManager.getAccountsByType("org.tigase.messenger")) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }
}
