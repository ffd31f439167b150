package com.rensatec.actionlauncher

import android.app.Activity

/**
 * Launches other apps and system screens. Each launch answers whether an activity was started.
 */
interface ActionLauncher {
    fun launchDialer(phone: String): Boolean
    fun launchApp(packageName: String, extras: Array<Any>): Boolean
    fun launchAppAction(actionName: String, extras: Array<Any>, activity: Activity): Boolean
    fun canOpenUri(uri: UriValue): Boolean
    fun launchMarket(packageName: String)
    fun launchMaps(latitude: Double, longitude: Double, zoom: Int): Boolean
    fun launchShare(contentValue: SharedValue): Boolean
    fun launchView(contentValue: ViewValue): Boolean
    fun launchSettings(packageName: String): Boolean
}
