/*
 * Carries a single key string as a command parameter.
 */
package com.rensatec.securesharing.plugin.command.params

data class SSharingParams(val key: String)
