/*
 * Defines the shared error sent when a command has no client, using code 18900.
 */
@file:JvmName("SoftTokenErrorsKt")

package com.rensatec.ethermobilesdk.softtoken.plugin.error

val clientNotAvailable =
    SoftTokenErrors(18900, "SoftTokenApiClient not available")
