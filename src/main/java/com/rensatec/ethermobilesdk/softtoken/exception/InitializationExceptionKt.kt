/*
 * Holds one prebuilt InitializationException with code 18900, whose message says
 * SoftTokenApiClient is not available.
 */
package com.rensatec.ethermobilesdk.softtoken.exception

@Suppress("MagicNumber")
internal val clientNotAvailable = InitializationException(18900, "SoftTokenApiClient not available", null)
