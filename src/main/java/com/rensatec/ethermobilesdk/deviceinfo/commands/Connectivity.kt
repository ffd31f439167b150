/*
 * Reads the device's network state through ConnectivityManager and its IP address through java.net
 * network interfaces. Type and connection checks branch on API level. From 23 (M) they use the
 * active Network and its capabilities, and below that the deprecated activeNetworkInfo. The object
 * holds no state, so its methods can be called in any order.
 */
package com.rensatec.ethermobilesdk.deviceinfo.commands

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.Locale

internal object Connectivity {
    /**
     * Get IP address from first non-localhost interface
     *
     * @param useIPv4 true=return ipv4, false=return ipv6
     * @return address or empty string
     */
    @Throws(SocketException::class)
    internal fun getIPAddress(useIPv4: Boolean): String {
        // Interfaces and their addresses are scanned in the order the platform enumerates them,
        // and the first non-loopback address of the requested family wins; with none, the method
        // falls through to an empty string.
        val interfaces: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
        for (networkInterface in interfaces) {
            val addresses: List<InetAddress> =
                    Collections.list(networkInterface.inetAddresses)
            for (address in addresses) {
                if (!address.isLoopbackAddress) {
                    val hostAddress: String = address.hostAddress
                    val isIPv4 =
                            hostAddress.indexOf(':') < 0

                    return if (useIPv4) {
                        if (isIPv4) {
                            return hostAddress
                        } else {
                            continue
                        }
                    } else {
                        if (isIPv4) {
                            continue
                        } else {
                            // drop ip6 zone suffix
                            val zoneIndex = hostAddress.indexOf('%')
                            // Example: "fe80::a1b2%wlan0" becomes "FE80::A1B2", because the
                            // default-locale uppercasing applies to the hex letters.
                            return if (zoneIndex < 0) hostAddress.uppercase(Locale.getDefault())
                            else hostAddress.substring(0, zoneIndex).uppercase(Locale.getDefault())
                        }
                    }
                }
            }
        }
        return ""
    }

    /**
     * Legacy path that maps NetworkInfo.subtype onto the first NetworkType, in declaration order,
     * whose androidType equals it.
     */
    private fun getNetworkByAndroidType(networkInfo: NetworkInfo?): NetworkType {
        var foundNetworkType: NetworkType? = null
        networkInfo?.let {
            for (networkType in NetworkType.values()) {
                if (networkType.androidType?.toInt() == it.subtype) {
                    foundNetworkType = networkType
                    break
                }
            }
        }

        // Without a match, subtype 0 means NOT_CONNECTED and any other subtype is reported as
        // WIFI.
        return foundNetworkType ?: run{
            if(networkInfo?.subtype == 0){
                NetworkType.NOT_CONNECTED
            }else{
                NetworkType.WIFI
            }
        }
    }

    /**
     * Chooses the capabilities lookup on API 23 and above, and the NetworkInfo subtype lookup
     * below it.
     */
    internal fun getNetworkType(context: Context?): NetworkType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getNetworkTypeFromCapabilities(context)
            } else {
                getNetworkByAndroidType(getNetworkInfo(context))
            }

    /**
     * True only when the NetworkInfo found for the current API level exists and reports
     * isConnected; a null anywhere along the way gives false.
     */
    internal fun isConnected(context: Context?): Boolean {
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getNetworkInfoFromCapabilities(
                context
        ) else getNetworkInfo(context))?.isConnected == true
    }

    private fun getNetworkInfo(context: Context?): NetworkInfo? {
        // A null context yields no ConnectivityManager, so no network info is reported.
        val connectivityManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return connectivityManager.activeNetworkInfo
    }

    /**
     * Resolves the NetworkInfo of the active Network and returns null when there is no active
     * network; below API 23 it defers to getNetworkInfo.
     */
    private fun getNetworkInfoFromCapabilities(context: Context?): NetworkInfo? {
        val connectivityManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.activeNetwork?.let {
                connectivityManager.getNetworkInfo(it)
            }
        } else {
            getNetworkInfo(context)
        }
    }

    @TargetApi(23)
    internal fun getNetworkTypeFromCapabilities(context : Context?): NetworkType {
            val connectivityManager =
                    context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                            ?: return NetworkType.NOT_CONNECTED
            // also is inline, so the return inside it leaves the whole method. Without an active
            // network or its capabilities, control falls through to NOT_CONNECTED.
            connectivityManager.activeNetwork?.also { activeNetwork ->
                 connectivityManager.getNetworkCapabilities(activeNetwork)?.also { networkCapabilities ->
                     return when {
                         // Only the Wi-Fi transport is singled out, and any capabilities lacking
                         // it map to OTHER.
                         networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                         else -> NetworkType.OTHER
                     }
                 }
            }
            return NetworkType.NOT_CONNECTED

    }

}
