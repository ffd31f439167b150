/*
 * Converts a parsed app configuration DTO into AppConfiguration, passing each environment to
 * EnvironmentMapper, which in turn uses WebMapper for its web block.
 */
package com.rensatec.cellscore.web.mapper.configuration

import com.rensatec.cellscore.web.data.configutation.AppConfiguration
import com.rensatec.cellscore.web.mapper.Mapper
import com.rensatec.cellscore.web.model.configuration.AppConfigurationDTO

/**
 * Mapper for app configuration.
 */
class AppConfigurationMapper constructor(
    private val environmentMapper: EnvironmentMapper = EnvironmentMapper()
) : Mapper<AppConfigurationDTO, AppConfiguration> {
    /**
     * A null model or a null field yields use "" and an empty environment list.
     */
    override fun modelToData(model: AppConfigurationDTO?): AppConfiguration {
        return AppConfiguration(
            use = model?.use.orEmpty(),
            environments = (model?.environments ?: emptyList()).map { environmentMapper.modelToData(it) }
        )
    }

    override fun dataToModel(data: AppConfiguration?): AppConfigurationDTO {
        return AppConfigurationDTO()
    }
}
