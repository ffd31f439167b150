/*
 * Maps one environment DTO to EnvironmentConfiguration, copying its id and handing the nested web
 * block to WebMapper.
 */
package com.rensatec.cellscore.web.mapper.configuration

import com.rensatec.cellscore.web.data.configutation.EnvironmentConfiguration
import com.rensatec.cellscore.web.mapper.Mapper
import com.rensatec.cellscore.web.model.configuration.EnvironmentDTO

/**
 * Mapper for environment.
 */
class EnvironmentMapper constructor(
    private val webMapper: WebMapper = WebMapper()
) : Mapper<EnvironmentDTO, EnvironmentConfiguration> {
    override fun modelToData(model: EnvironmentDTO?): EnvironmentConfiguration {
        // A null model still yields a configuration: id becomes "" and WebMapper receives null,
        // which produces a web entry with an empty url.
        return EnvironmentConfiguration(
            id = model?.id.orEmpty(),
            web = webMapper.modelToData(model?.web),
        )
    }

    override fun dataToModel(data: EnvironmentConfiguration?): EnvironmentDTO {
        return EnvironmentDTO()
    }
}
