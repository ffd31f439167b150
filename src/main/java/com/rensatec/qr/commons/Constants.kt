/*
 * Converts a dp value to rounded pixels; missing resources give zero.
 */
package com.rensatec.qr.commons

import android.content.Context
import kotlin.math.roundToInt

fun Context.dpToPx(dpValue: Int): Int {
    return (dpValue * (this.resources?.displayMetrics?.density ?: 0F)).roundToInt()
}
