package com.rensatec.ethermobilesdk.deviceinfo.commands.response

/**
 * width/height: the display in pixels; hasInsetWidth/hasInsetHeight: the app view's size.
 */
data class ScreenDimensionsData(val width: Int,
                                val height: Int,
                                val hasInsetWidth: Int,
                                val hasInsetHeight: Int,
                                val scaleFactor: String)
