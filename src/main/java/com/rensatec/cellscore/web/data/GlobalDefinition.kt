/*
 * Resolves strings that start with "@global/" inside each component's properties against the
 * nested values held here, and returns a new page via `from`. `mapValue` checks each value's type:
 * maps and lists are walked recursively, prefixed strings go to `replaceReference`, and anything
 * else passes through unchanged. Values that a reference resolves to are not scanned again.
 */
package com.rensatec.cellscore.web.data

class GlobalDefinition(val values: Map<String, Any> = emptyMap()) {

    fun replace(page: CellsPage, globalConfiguration: Map<String, String>): CellsPage {
        return page.from(page.components.map {
            val properties = it.properties()
            it.from(replaceReferences(properties, globalConfiguration))
        })
    }

    private fun replaceReferences(map: Map<String, Any?>, globalConfiguration: Map<String, String>): Map<String, Any?> {
        return map.mapValues { (_, value) -> mapValue(value, globalConfiguration) }
    }

    private fun replaceReferences(list: List<Any?>, globalConfiguration: Map<String, String>): List<Any?> {
        return list.map { value -> mapValue(value, globalConfiguration) }
    }

    private fun mapValue(value: Any?, globalConfiguration: Map<String, String>): Any? {
        return when (value) {
            is String -> if (value.startsWith("@global/")) replaceReference(value, globalConfiguration) else value
            is Map<*, *> -> replaceReferences(value as Map<String, Any?>, globalConfiguration)
            is List<*> -> replaceReferences(value as List<Any?>, globalConfiguration)
            else -> value
        }
    }

    // Resolves a "@global/a/b" reference as a path into the global values, extended by the configured key if any
    private fun replaceReference(reference: String, globalConfiguration: Map<String, String>): Any? {
        val defaultValue = globalConfiguration[reference]
        val fullReference = if (defaultValue != null) "$reference/$defaultValue" else reference
        // Example: "@global/colors/main", configured to "dark", gives the path colors, main, dark,
        // which is looked up one key per nesting level.
        val path = fullReference.replace("@global/", "").split('/')
        var value: Any? = values
        // Once a step reaches a value that is not a map, the later keys are skipped and that value
        // is returned. A missing key gives null.
        for (key in path) {
            if (value is Map<*, *>) {
                value = value.get(key)
            }
        }
        return value
    }
}
