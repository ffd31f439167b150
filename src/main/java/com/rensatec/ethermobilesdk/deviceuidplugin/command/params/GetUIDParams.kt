/*
 * Carries the single option for a request for a device identifier.
 */
package com.rensatec.ethermobilesdk.deviceuidplugin.command.params

data class GetUIDParams(val shortened: Boolean)
