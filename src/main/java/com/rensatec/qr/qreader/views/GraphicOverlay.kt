package com.rensatec.qr.qreader.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.util.AttributeSet
import android.view.View
import com.rensatec.qr.commons.dpToPx

/**
 * A view laid over the camera preview that draws graphics given in preview-frame coordinates,
 * scaled to the view's size (and mirrored for the front camera).
 */
class GraphicOverlay<T : GraphicOverlay.Graphic>(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val lock = Any()
    private val graphicSet = LinkedHashSet<T>()
    private var previewWidth = 0
    private var previewHeight = 0
    private var facing = Camera.CameraInfo.CAMERA_FACING_BACK

    var widthScaleFactor = 1.0f
        private set
    var heightScaleFactor = 1.0f
        private set

    /** Paints the graphics use; null until initPaints. */
    var boxPaint: Paint? = null
        private set
    var textPaint: Paint? = null
        private set

    /** The graphics now shown. */
    val graphics: List<T>
        get() = synchronized(lock) { graphicSet.toList() }

    abstract class Graphic(private val overlay: GraphicOverlay<*>) {

        abstract fun draw(canvas: Canvas)

        fun translateX(x: Float): Float {
            val scaled = x * overlay.widthScaleFactor
            return if (overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) overlay.width - scaled else scaled
        }

        fun translateY(y: Float) = y * overlay.heightScaleFactor

        fun postInvalidate() = overlay.postInvalidate()
    }

    /**
     * Boxes for every code type; barcodes also show their value, which is printed under the bars.
     */
    fun initPaints(codeType: String?) {
        boxPaint = Paint().apply {
            color = Color.GREEN
            style = Paint.Style.STROKE
            strokeWidth = context.dpToPx(4).toFloat()
        }
        textPaint = if ("BARCODE" == codeType) Paint().apply {
            color = Color.GREEN
            textSize = context.dpToPx(16).toFloat()
        } else null
    }

    fun clear() {
        synchronized(lock) { graphicSet.clear() }
        postInvalidate()
    }

    fun add(graphic: T) {
        synchronized(lock) { graphicSet.add(graphic) }
        postInvalidate()
    }

    fun remove(graphic: T) {
        synchronized(lock) { graphicSet.remove(graphic) }
        postInvalidate()
    }

    /**
     * Size of the preview frames the graphics' coordinates refer to, and the camera facing.
     */
    fun setCameraInfo(previewWidth: Int, previewHeight: Int, facing: Int) {
        synchronized(lock) {
            this.previewWidth = previewWidth
            this.previewHeight = previewHeight
            this.facing = facing
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = width.toFloat() / previewWidth
                heightScaleFactor = height.toFloat() / previewHeight
            }
        }
        graphics.forEach { it.draw(canvas) }
    }
}
