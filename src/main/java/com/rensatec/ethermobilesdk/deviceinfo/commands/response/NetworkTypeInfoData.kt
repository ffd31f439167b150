/*
 * Network result: the connection, its IP address as text and whether it is connected.
 */
package com.rensatec.ethermobilesdk.deviceinfo.commands.response

data class NetworkTypeInfoData(val networkConnection: NetworkConnection,
                               val ipAddress: String,
                               val isConnected: Boolean)
