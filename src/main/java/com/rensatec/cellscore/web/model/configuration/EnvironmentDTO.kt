package com.rensatec.cellscore.web.model.configuration

import com.google.gson.annotations.SerializedName

/**
 * Model for an environment.
 */
data class EnvironmentDTO constructor(
    @SerializedName("id")
    val id: String? = "",
    @SerializedName("web")
    val web: WebDTO? = WebDTO(),
)
