/*
 * Reports connectivity from the platform's active network info.
 */
package com.rensatec.network

import android.content.Context
import android.net.ConnectivityManager

/**
 * Asks the ConnectivityManager whether the active network is connected.
 */
class AndroidConnectionChecker(context: Context) : ConnectionChecker {

    private val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * activeNetworkInfo is deprecated and may be null; comparing with == true turns null into
     * false.
     */
    @Suppress("DEPRECATION")
    override fun isNetworkAvailable(): Boolean =
            connectivityManager.activeNetworkInfo?.isConnected == true
}
