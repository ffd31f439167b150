/*
 * Lists the environments and looks one up by id, falling back to a new configuration with empty
 * fields.
 */
package com.rensatec.cellscore.web.data.configutation

data class AppConfiguration(val use: String, val environments: List<EnvironmentConfiguration>) {

    fun findEnvironment(id: String): EnvironmentConfiguration =
            environments.firstOrNull { it.id == id } ?: EnvironmentConfiguration("", WebConfiguration(""))
}
