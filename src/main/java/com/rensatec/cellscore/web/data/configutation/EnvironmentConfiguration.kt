/*
 * Pairs an environment id with that environment's web settings.
 */
package com.rensatec.cellscore.web.data.configutation

data class EnvironmentConfiguration(val id: String, val web: WebConfiguration)
