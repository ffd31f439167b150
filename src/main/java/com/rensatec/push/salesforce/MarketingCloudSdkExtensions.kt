package com.rensatec.push.salesforce

import com.salesforce.marketingcloud.MarketingCloudSdk

/**
 * Sets the contact key the device registers under; null keeps the current one.
 */
fun MarketingCloudSdk.applyContactKey(contactKey: String?) {
    contactKey?.let { registrationManager.edit().setContactKey(it).commit() }
}

fun MarketingCloudSdk.toggleActivation(enable: Boolean) {
    if (enable) pushMessageManager.enablePush() else pushMessageManager.disablePush()
}

fun MarketingCloudSdk.toggleGeolocation(enable: Boolean) {
    if (enable) regionMessageManager.enableGeofenceMessaging() else regionMessageManager.disableGeofenceMessaging()
}
