package com.rensatec.securesharing.plugin.command.params

internal data class SSharingParams(val key: String)
