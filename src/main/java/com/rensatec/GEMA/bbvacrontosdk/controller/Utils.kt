/*
 * Stores and reads string values by key in the private SharedPreferences file named by
 * STORAGE_CRONTO; Digipass keeps its Base64 vectors here under the static and dynamic keys.
 */
package com.rensatec.GEMA.bbvacrontosdk.controller

import android.content.Context

class Utils (private val context: Context){
    var STORAGE_CRONTO : String = "myStorageCronto"
    var DYNAMIC_VECTOR : String = "dynamic"
    var STATIC_VECTOR : String = "static"

    fun addVector(variable: String?, valor: String?){
        // apply updates memory at once and writes to disk in the background, so a following
        // getVector already sees the value.
        val sharedPref = context.getSharedPreferences(STORAGE_CRONTO, Context.MODE_PRIVATE)?: return
        with (sharedPref.edit()) {
            putString(variable, valor)
            apply()
        }
    }

    /**
     * Returns null for a key that was never written.
     */
    fun getVector(variable: String?): String?{
        val sharedPrefs = context.getSharedPreferences(STORAGE_CRONTO, Context.MODE_PRIVATE)
        return sharedPrefs.getString(variable, null)
    }

}
