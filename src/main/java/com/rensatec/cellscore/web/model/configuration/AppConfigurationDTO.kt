package com.rensatec.cellscore.web.model.configuration

import com.google.gson.annotations.SerializedName

/**
 * Model for application configuration.
 */
data class AppConfigurationDTO constructor(
    @SerializedName("use")
    val use: String? = "",
    @SerializedName("environments")
    val environments: List<EnvironmentDTO>? = emptyList(),
)
