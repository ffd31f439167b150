package com.rensatec.push.salesforce

/**
 * The Marketing Cloud app this device registers with.
 */
class SalesforceConfig(
    val appId: String,
    val accessToken: String,
    val serverUrl: String
)
