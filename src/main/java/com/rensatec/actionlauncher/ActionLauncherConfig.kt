package com.rensatec.actionlauncher

/**
 * @param tempFolderPath folder the base64 files are written to before they are shared or viewed
 * @param authorities authority of the FileProvider that covers [tempFolderPath]
 */
data class ActionLauncherConfig(val tempFolderPath: String, val authorities: String)
