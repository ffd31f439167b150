package com.rensatec.securesharing.plugin.command.params

internal data class PutValueParams(val key: String, val value: String)
