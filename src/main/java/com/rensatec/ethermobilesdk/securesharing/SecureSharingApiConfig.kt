/*
 * Carries an optional config file path; null selects the client's default file.
 */
package com.rensatec.ethermobilesdk.securesharing

data class SecureSharingApiConfig(
    val configFilePath: String? = null
)
