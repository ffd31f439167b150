/*
 * Opens config/app.config.json from the app assets and turns it into an AppConfiguration through
 * AppConfigurationDeserializer.
 */
package com.rensatec.cellscore.web.reader

import android.content.Context
import com.rensatec.cellscore.web.data.configutation.AppConfiguration
import com.rensatec.cellscore.web.deserializer.AppConfigurationDeserializer
import com.rensatec.cellscore.web.model.configuration.AppConfigurationDTO

/**
 * Reader for app configuration.
 */
class AppConfigurationReader constructor(context: Context) : AssetsReader(context) {

    private val deserializer = AppConfigurationDeserializer()

    /**
     * Read the app configuration.
     */
    fun read(): AppConfiguration {
        return try {
            // The stream is closed once deserialization completes.
            val data = read(path = "config/app.config.json").use { stream ->
                deserializer.deserialize<AppConfigurationDTO>(stream)
            }
            data
        } catch (exception: Exception) {
            // Any exception from opening, parsing or mapping the asset, such as a missing file or
            // malformed JSON, is caught here, and callers receive this empty configuration instead
            // of the exception.
            AppConfiguration(
                use = "",
                environments = emptyList()
            )
        }
    }
}
