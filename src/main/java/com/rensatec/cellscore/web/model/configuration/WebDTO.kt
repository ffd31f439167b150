package com.rensatec.cellscore.web.model.configuration

import com.google.gson.annotations.SerializedName

/**
 * Model for a web configuration.
 */
data class WebDTO constructor(
    @SerializedName("url")
    val url: String? = ""
)
