/*
 * Persists the device uid as account data, as one link in the UIDStore chain. With no Account
 * given, reads and writes use the default account's data under key; otherwise they use that
 * Account's user data through the platform AccountManager.
 */
package com.rensatec.ethermobilesdk.deviceuid.store.impl

import android.accounts.Account
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.content.Context
import com.rensatec.accounts.BbvaAccountManager
import com.rensatec.ethermobilesdk.deviceuid.store.UIDStore

/**
 * Stores uid in AccountManager
 */
internal class AccountStore @SuppressLint("MissingPermission")
constructor(context: Context, private val mAccount: Account?, override var nexStore: UIDStore?, override var key: String) : UIDStore() {

    private val bbvaAccountManager = BbvaAccountManager(context)
    /**
     * Built only when an Account exists, so with a null mAccount every call takes the
     * default-account branch.
     */
    private val accountManager: AccountManager? = if (mAccount == null) null else AccountManager.get(context)

    override fun save(uid: String?) {
        if (mAccount == null) {
            bbvaAccountManager.addDefaultAccountData(key, uid)
        } else {
            accountManager?.setUserData(mAccount, key, uid)
        }
    }

    /**
     * A null result here makes getUID fall back to nexStore.
     */
    override fun get(): String? {
        return if (mAccount == null) {
            bbvaAccountManager.getDefaultAccountData(key)
        } else {
            accountManager?.getUserData(mAccount, key)
        }
    }
}
