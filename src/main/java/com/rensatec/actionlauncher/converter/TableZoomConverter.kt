package com.rensatec.actionlauncher.converter

/**
 * Converts a zoom into the levels a geo URI takes: 0 (the whole world) to 21 (buildings).
 */
class TableZoomConverter {
    fun convert(zoom: Int): Int = zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)

    private companion object {
        const val MIN_ZOOM = 0
        const val MAX_ZOOM = 21
    }
}
