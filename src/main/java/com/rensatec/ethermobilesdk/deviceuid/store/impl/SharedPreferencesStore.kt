/*
 * Persists the uid under key in a private SharedPreferences file named uid.id, as one link in the
 * UIDStore chain. A null context leaves sharedPreferences null, so save does nothing and get
 * returns null, which sends getUID to nexStore.
 */
package com.rensatec.ethermobilesdk.deviceuid.store.impl

import android.content.Context
import android.content.SharedPreferences
import com.rensatec.ethermobilesdk.deviceuid.store.UIDStore

/**
 * Stores uid in SharedPreferences
 */
internal class SharedPreferencesStore(context: Context?, override var nexStore: UIDStore?, override var key: String?) : UIDStore() {

    private val sharedPreferences: SharedPreferences?
    override fun save(uid: String?) {
        if (sharedPreferences != null) {
            val editor = sharedPreferences.edit()
            if (editor != null) {
                editor.putString(key, uid)
                // apply commits asynchronously, yet a get right after save already sees the new
                // value in memory.
                editor.apply()
            }
        }
    }

    override fun get(): String? {
        return if (sharedPreferences != null) {
            sharedPreferences.getString(key, null)
        } else {
            null
        }
    }

    companion object {
        const val UID = "uid.id"
    }

    init {
        sharedPreferences = context?.getSharedPreferences(UID, Context.MODE_PRIVATE)
    }
}
