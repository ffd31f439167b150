/*
 * Holds a page's operation, route and components and builds new pages without changing this one.
 * `from` swaps in a new component list. `merge` combines another page's components into this
 * page's by tag and keeps this page's operation and route.
 */
package com.rensatec.cellscore.web.data

import com.rensatec.cellscore.web.data.component.ComponentDefinition

data class CellsPage(val operation: String = "",
                     val route: String = "",
                     val components: List<ComponentDefinition> = emptyList()) {

    companion object {
        @JvmField
        val EMPTY = CellsPage()
    }

    fun from(newComponents: List<ComponentDefinition>): CellsPage {
        return CellsPage(operation = operation,
                         route = route,
                         components = newComponents)
    }

    // Components of the other page override ours by tag, with their properties laid over the existing ones
    fun merge(other: CellsPage): CellsPage {
        // The map keeps list order, so tags that already exist stay in place and new tags are
        // added at the end. If two components share a tag, the later one wins.
        val mutableMap = components.map { it.tag() to it }.toMap().toMutableMap()
        other.components
             .map { replaceProperties(it, mutableMap[it.tag()]) }
             .forEach { mutableMap.put(it.tag(), it) }
        return from(mutableMap.values.toList())
    }

    private fun replaceProperties(newDefinition: ComponentDefinition, oldDefinition: ComponentDefinition?): ComponentDefinition {
        val newProperties = newDefinition.properties()
        return if (oldDefinition == null) newDefinition else
            oldDefinition.from(oldDefinition.properties().apply { newProperties.forEach { t, u -> put(t, u) } })
    }
}
