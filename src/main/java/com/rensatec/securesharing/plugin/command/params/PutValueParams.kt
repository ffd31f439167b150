/*
 * Carries one key and its string value as command parameters.
 */
package com.rensatec.securesharing.plugin.command.params

data class PutValueParams(val key: String, val value: String)
