package com.rensatec.ethermobilesdk.devicechecker.safetynet.model

/**
 * The potentially harmful apps found on the device.
 *
 * @param lastScanTimeMs time of the last scan, in milliseconds
 * @param harmfulApps the apps found
 */
data class HarmfulResponse(val lastScanTimeMs: Long,
                           val harmfulApps: List<HarmfulApp>) {

    /**
     * @param apkSha256 Base64 SHA-256 of the APK
     * @param apkCategory the SafetyNet category of the threat
     */
    data class HarmfulApp(val apkPackageName: String?,
                          val apkSha256: String?,
                          val apkCategory: Int)
}
