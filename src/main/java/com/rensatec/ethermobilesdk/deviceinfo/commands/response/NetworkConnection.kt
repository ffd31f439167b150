/*
 * Name and numeric type of a network connection.
 */
package com.rensatec.ethermobilesdk.deviceinfo.commands.response

/**
 * One part of NetworkTypeInfoData.
 */
data class NetworkConnection(val name: String, val type: Int)
