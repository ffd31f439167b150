/*
 * Builds a CellsPage for a tag from asset JSON: it reads the base page, merges a flavor page over
 * it when one applies, and passes the result with the parsed global.json to
 * GlobalDefinition.replace. A missing base page yields CellsPage.EMPTY.
 */
package com.rensatec.cellscore.web.reader

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rensatec.cellscore.web.data.CellsPage
import com.rensatec.cellscore.web.data.GlobalDefinition
import com.rensatec.cellscore.web.data.component.ComponentDefinition
import com.rensatec.cellscore.web.deserializer.model.RouteReaderConfig
import java.io.InputStreamReader

/**
 * Reads the route JSON of a page tag from assets/routes/<tag>.json, merges the flavor's
 * routes/<flavor>/<tag>.json over it and resolves the @global references against routes/global.json.
 */
class RouteReader(context: Context, private val config: RouteReaderConfig) : AssetsReader(context) {

    fun setFlavor(flavor: String) {
        config.flavor = flavor
    }

    fun readRoute(tag: String?): CellsPage {
        val page = readPage("routes/$tag.json") ?: return CellsPage.EMPTY
        // The flavor file is read only when merging is enabled and a flavor is set; if that file
        // is absent, the base page is used unmerged.
        val flavored = if (config.isMergeEnable && config.flavor.isNotEmpty())
            readPage("routes/${config.flavor}/$tag.json")?.let { page.merge(it) } ?: page else page
        val globals = readJson("routes/global.json") ?: emptyMap()
        return GlobalDefinition(globals).replace(flavored, config.globalConfiguration)
    }

    @Suppress("UNCHECKED_CAST")
    private fun readPage(path: String): CellsPage? {
        val json = readJson(path) ?: return null
        val components = (json["components"] as? List<Map<String, Any?>>).orEmpty().map {
            // Each component needs a string tag or the cast throws; a missing type defaults to
            // DATA and case is ignored, so ui maps to UI, while an unknown name throws.
            ComponentDefinition(it["tag"] as String,
                ComponentDefinition.ComponentType.valueOf((it["type"] as? String ?: "DATA").uppercase()),
                (it["properties"] as? Map<String, Any>).orEmpty())
        }
        return CellsPage(json["operation"] as? String ?: "", json["route"] as? String ?: "", components)
    }

    private fun readJson(path: String): Map<String, Any>? = try {
        InputStreamReader(read(path)).use {
            Gson().fromJson<Map<String, Any>>(it, object : TypeToken<Map<String, Any>>() {}.type)
        }
    } catch (e: Exception) {
        null
    }
}
