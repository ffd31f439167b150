/*
 * Holds the web URL set for one environment.
 */
package com.rensatec.cellscore.web.data.configutation

data class WebConfiguration(val url: String)
