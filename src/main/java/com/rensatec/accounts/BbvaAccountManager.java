package com.rensatec.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.rensatec.uid.R;

/**
 * Keeps data on the default account of the type this app authenticates ({@link AuthenticatorService}).
 * The account is added on the first write.
 */
public class BbvaAccountManager {

    private final AccountManager mAccountManager;
    private final Account mDefaultAccount;

    public BbvaAccountManager(Context context) {
        mAccountManager = AccountManager.get(context);
        mDefaultAccount = new Account(context.getString(R.string.bbva_account_label),
                context.getString(R.string.bbva_account_type));
    }

    public void addDefaultAccountData(String key, String value) {
        // Answers false when the account is already there.
        mAccountManager.addAccountExplicitly(mDefaultAccount, null, null);
        mAccountManager.setUserData(mDefaultAccount, key, value);
    }

    public String getDefaultAccountData(String key) {
        return mAccountManager.getUserData(mDefaultAccount, key);
    }
}
