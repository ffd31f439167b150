/*
 * Lists analytics events, each pairing a fixed id with a mutable map of extra string data.
 * convertToMap packs both into one map.
 */
package com.rensatec.GEMA.dm.analytics

enum class AnalyticsEvent(
    private val eventId: String,
    private val data: MutableMap<String, String> = mutableMapOf()
) {
    WELCOME_SCREEN(AnalyticsConstants.WELCOME_SCREEN),
    LOGIN_SCREEN(AnalyticsConstants.LOGIN_SCREEN),
    LOGIN_SUCCESS(AnalyticsConstants.LOGIN_SUCCESS),
    LOGIN_ERROR(AnalyticsConstants.LOGIN_ERROR),
    LOGIN_BIOMETRIC_SUCCESS(AnalyticsConstants.LOGIN_BIOMETRIC_SUCCESS),
    LOGIN_BIOMETRIC_ERROR(AnalyticsConstants.LOGIN_BIOMETRIC_ERROR),
    REGISTER_USER_CLICKED(AnalyticsConstants.REGISTER_USER_CLICKED),
    ROOT_SCREEN(AnalyticsConstants.ROOT_SCREEN),
    LOGIN_ACCESS_KEY_RECOVERY(AnalyticsConstants.LOGIN_ACCESS_KEY_RECOVERY_CLICKED),
    LOGIN_ACCESS_KEY_RECOVERY_REMEMBERED(AnalyticsConstants.LOGIN_ACCESS_KEY_RECOVERY_CLICKED_REMEMBERED),
    LOGIN_BIOMETRIC_FRIENDLY_FRAUD_ERROR(AnalyticsConstants.LOGIN_BIOMETRIC_FRIENDLY_FRAUD_ERROR);

    /**
     * The result holds the same data map object, not a copy, so later putData calls show up in it.
     */
    fun convertToMap() = mapOf(
        "id" to eventId,
        "data" to data
    )

    /**
     * Enum entries are singletons, so data stays on the entry for every later caller, and a
     * repeated key overwrites the earlier value.
     */
    fun putData(key: String, value: String) {
        data[key] = value
    }
}
