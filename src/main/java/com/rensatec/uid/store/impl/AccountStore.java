/*
 * Keeps the UID as account data under mKey. It uses the Account given by the caller through
 * AccountManager, or the default account through BbvaAccountManager when that Account is null. The
 * choice is fixed in the constructor.
 */
package com.rensatec.uid.store.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.rensatec.accounts.BbvaAccountManager;
import com.rensatec.uid.store.UIDStore;

/**
 * Almacenamiento del UID en Account Manager.
 */
public class AccountStore extends UIDStore {

    private final AccountManager mAccountManager;
    private final BbvaAccountManager mBbvaAccountManager;
    private final Account mCustomAccount;


    public AccountStore(UIDStore nextStore, Context context, String key, Account customAccount) {
        super(nextStore, key);
        mBbvaAccountManager = new BbvaAccountManager(context);
        mCustomAccount = customAccount;
        // mAccountManager is only created when a custom account is given. save and get only use it
        // in that case.
        mAccountManager = customAccount == null ? null : AccountManager.get(context);

    }

    @Override
    public void save(String uid) {

        if (mCustomAccount == null) {

            mBbvaAccountManager.addDefaultAccountData(mKey, uid);
        } else {

            mAccountManager.setUserData(mCustomAccount, mKey, uid);
        }
    }

    @Override
    public String get() {
        // Follows the same branch as save, so the UID is read back from the account it was written
        // to.
        return mCustomAccount == null ? mBbvaAccountManager.getDefaultAccountData(mKey) : mAccountManager.getUserData(mCustomAccount, mKey);
    }

}
