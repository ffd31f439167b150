/*
 * Holds the string ids sent for analytics events, which the AnalyticsEvent entries wrap. Some ids
 * differ from their constant names.
 */
package com.rensatec.GEMA.dm.analytics

object AnalyticsConstants {
    const val WELCOME_SCREEN = "welcome_screen"
    const val LOGIN_SCREEN = "login_screen"
    const val LOGIN_SUCCESS = "login_success"
    const val LOGIN_ERROR = "login_error"
    const val LOGIN_BIOMETRIC_SUCCESS = "login_biometry_success"
    const val LOGIN_BIOMETRIC_ERROR = "login_biometry_error"
    const val REGISTER_USER_CLICKED = "register_user_clicked"
    /**
     * The constant name says screen, but the id sent is "rooted_device".
     */
    const val ROOT_SCREEN = "rooted_device"
    const val LOGIN_ACCESS_KEY_RECOVERY_CLICKED = "login_forgot_password"
    const val LOGIN_ACCESS_KEY_RECOVERY_CLICKED_REMEMBERED = "login_forgot_password_remembered"
    const val LOGIN_BIOMETRIC_FRIENDLY_FRAUD_ERROR= "login_biometry_friendly_fraud_error"
}
