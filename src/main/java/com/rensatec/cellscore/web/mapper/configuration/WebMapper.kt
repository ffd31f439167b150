/*
 * Maps a web DTO to WebConfiguration, the innermost step of the app configuration mapping.
 */
package com.rensatec.cellscore.web.mapper.configuration

import com.rensatec.cellscore.web.data.configutation.WebConfiguration
import com.rensatec.cellscore.web.mapper.Mapper
import com.rensatec.cellscore.web.model.configuration.WebDTO

/**
 * Mapper for web configuration.
 */
class WebMapper : Mapper<WebDTO, WebConfiguration> {
    /**
     * A null model or a null url both give url "".
     */
    override fun modelToData(model: WebDTO?): WebConfiguration {
        return WebConfiguration(
            url = model?.url.orEmpty()
        )
    }

    override fun dataToModel(data: WebConfiguration?): WebDTO {
        return WebDTO()
    }

}
