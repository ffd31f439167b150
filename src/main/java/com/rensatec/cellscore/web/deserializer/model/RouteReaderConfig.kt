package com.rensatec.cellscore.web.deserializer.model

/**
 * Contain the configuration for the route reader.
 */
class RouteReaderConfig constructor(
    var flavor: String = "",
    var isMergeEnable: Boolean = true,
    var globalConfiguration: MutableMap<String, String> = mutableMapOf()
)
