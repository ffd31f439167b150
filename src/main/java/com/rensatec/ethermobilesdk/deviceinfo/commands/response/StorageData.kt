package com.rensatec.ethermobilesdk.deviceinfo.commands.response

/**
 * Sizes as formatted file sizes (Formatter.formatFileSize).
 */
data class StorageData(val freeSpace: String,
                       val internalAvailable: String,
                       val internalTotal: String,
                       val externalFreeSpace: String,
                       val externalAvailable: String,
                       val externalTotal: String)
