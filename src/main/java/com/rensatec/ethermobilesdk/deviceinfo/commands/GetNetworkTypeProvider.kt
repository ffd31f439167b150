/*
 * Assembles a NetworkTypeInfoData snapshot from Connectivity: the connection flag, the first
 * non-loopback IPv4 address, and the network type reported as its enum name and id.
 */
package com.rensatec.ethermobilesdk.deviceinfo.commands

import android.content.Context
import android.os.Build

import com.rensatec.ethermobilesdk.deviceinfo.DeviceInfoProvider
import com.rensatec.ethermobilesdk.deviceinfo.commands.Connectivity.getIPAddress
import com.rensatec.ethermobilesdk.deviceinfo.commands.Connectivity.getNetworkType
import com.rensatec.ethermobilesdk.deviceinfo.commands.Connectivity.getNetworkTypeFromCapabilities
import com.rensatec.ethermobilesdk.deviceinfo.commands.Connectivity.isConnected
import com.rensatec.ethermobilesdk.deviceinfo.commands.response.NetworkConnection
import com.rensatec.ethermobilesdk.deviceinfo.commands.response.NetworkTypeInfoData

import java.net.SocketException

internal class GetNetworkTypeProvider : DeviceInfoProvider<Void, NetworkTypeInfoData> {
    override fun execute(
        context: Context?,
        params: Void?
    ): NetworkTypeInfoData {

        // Connection state and type are queried separately, so a network change between the calls
        // can make them disagree.
        val isConnected = isConnected(context)

        // A SocketException while listing interfaces yields an empty address instead of failing
        // the whole snapshot.
        val ipAddress =  try {
            getIPAddress(true)
        } catch (e: SocketException){
            ""
        }

        // On API 23 and above both branches reach getNetworkTypeFromCapabilities, since
        // getNetworkType makes the same level check.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getNetworkTypeFromCapabilities(context)
        } else {
            getNetworkType(context)
        }

        return NetworkTypeInfoData(
            networkConnection = NetworkConnection(
                name = type.name,
                type = type.id
            ),
            ipAddress = ipAddress,
            isConnected = isConnected
        )
    }
}
