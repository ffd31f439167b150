/*
 * Reports the display size in pixels, the size of a given View, and a density bucket label derived
 * from DisplayMetrics.densityDpi. Returns null unless the Context, its resources and display
 * metrics, and the View are all present.
 */
package com.rensatec.ethermobilesdk.deviceinfo.commands

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

import com.rensatec.ethermobilesdk.deviceinfo.DeviceInfoProvider
import com.rensatec.ethermobilesdk.deviceinfo.commands.response.ScreenDimensionsData

import kotlin.ranges.IntRange

internal class GetScreenDimensionsProvider : DeviceInfoProvider<View, ScreenDimensionsData> {

    override fun execute(context: Context?, params: View?): ScreenDimensionsData? {
        context?.apply {
            resources?.displayMetrics?.apply {
                val heightPixels = heightPixels
                val widthPixels = widthPixels
                // Inside run, width and height resolve to the View's laid-out size, which is 0
                // before layout, while this@apply refers to the DisplayMetrics.
                params?.run {
                    return ScreenDimensionsData(
                        width = widthPixels,
                        height = heightPixels,
                        hasInsetWidth = width,
                        hasInsetHeight = height,
                        scaleFactor = scaleFactor(this@apply)
                    )
                }
            }
        }
        return null
    }

    private fun scaleFactor(displayMetrics: DisplayMetrics): String {
        // Buckets exclude their lower bound and include their upper one. 160 gives mdpi, 240 gives
        // hdpi, and 420 falls in 321..480 and gives xxhdpi. 0, negatives and values above 640
        // default to mdpi.
        return when (val dpi = displayMetrics.densityDpi) {
            in exclusiveTo(0, DisplayMetrics.DENSITY_LOW) ->
                "ldpi"
                in exclusiveTo(DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM) ->
                "mdpi"
                in exclusiveTo(DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH) ->
                "hdpi"
                in exclusiveTo(DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH) ->
                "xhdpi"
                in exclusiveTo(DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH) ->
                "xxhdpi"
                in exclusiveTo(DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH) ->
                "xxxhdpi"
                else -> "mdpi"
            }
    }

    /**
     * Builds start+1..other, e.g. exclusiveTo(120, 160) is 121..160.
     */
    private fun exclusiveTo(start: Int, other: Int): IntRange {
        return (start + 1)..other
    }
}
