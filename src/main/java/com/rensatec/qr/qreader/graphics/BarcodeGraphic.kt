/*
 * Holds the latest barcode set by its tracker and draws its box, in view coordinates, on the
 * overlay.
 */
package com.rensatec.qr.qreader.graphics

import android.graphics.Canvas
import android.graphics.RectF
import com.google.android.gms.vision.barcode.Barcode
import com.rensatec.qr.qreader.views.GraphicOverlay

/**
 * Draws a box around a barcode on the overlay, with its value when the overlay shows values.
 */
class BarcodeGraphic(private val overlay: GraphicOverlay<*>) : GraphicOverlay.Graphic(overlay) {

    /**
     * Written by updateItem and read by draw; volatile makes the newest value visible to the
     * drawing thread.
     */
    @Volatile
    var barcode: Barcode? = null
        private set

    fun updateItem(barcode: Barcode) {
        this.barcode = barcode
        postInvalidate()
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn until updateItem has set a barcode.
        val barcode = barcode ?: return
        val box = RectF(barcode.boundingBox)
        val left = translateX(box.left)
        val right = translateX(box.right)
        // min and max keep left at or below right even if translateX reverses the order of x
        // values.
        box.set(minOf(left, right), translateY(box.top), maxOf(left, right), translateY(box.bottom))
        // Box and text are each drawn only when the overlay provides that paint.
        overlay.boxPaint?.let { canvas.drawRect(box, it) }
        overlay.textPaint?.let { canvas.drawText(barcode.rawValue, box.left, box.bottom + it.textSize, it) }
    }
}
