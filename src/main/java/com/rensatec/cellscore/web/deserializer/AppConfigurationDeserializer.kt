/*
 * Binds the generic deserializer to the app configuration types, so parsed AppConfigurationDTO
 * JSON comes back mapped to an AppConfiguration.
 */
package com.rensatec.cellscore.web.deserializer

import com.rensatec.cellscore.web.data.configutation.AppConfiguration
import com.rensatec.cellscore.web.mapper.configuration.AppConfigurationMapper
import com.rensatec.cellscore.web.model.configuration.AppConfigurationDTO

class AppConfigurationDeserializer constructor(
    mapper: AppConfigurationMapper = AppConfigurationMapper()
) : Deserializer<AppConfigurationDTO, AppConfiguration>(mapper = mapper)
