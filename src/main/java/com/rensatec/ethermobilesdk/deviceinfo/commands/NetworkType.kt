package com.rensatec.ethermobilesdk.deviceinfo.commands

/**
 * The network kinds reported to the page.
 *
 * @param id the value sent as the connection type
 * @param androidType the NetworkInfo subtype this kind stands for, if any
 */
enum class NetworkType(val id: Int, val androidType: Int? = null) {
    NOT_CONNECTED(0),
    WIFI(1),
    OTHER(2)
}
