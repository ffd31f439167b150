/*
 * Starts a camera source only once two things hold, a start has been asked for and the preview
 * surface exists, in whichever order they arrive. start() records the source and overlay and sets
 * startRequested; the surface callback and every layout pass then call startIfReady. That call
 * starts the camera once, gives the overlay the preview size in the screen's orientation and
 * clears old graphics. stop() halts the camera but keeps the source, while release() drops it,
 * after which startIfReady returns at once.
 */
package com.rensatec.qr.qreader.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import java.io.IOException

/**
 * Shows the camera preview on a surface and starts the camera source once the surface exists.
 * Children (the graphic overlay) fill the view.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    /**
     * Cleared after a successful start, so later layout passes and surface recreations don't start
     * the camera again; it stays set if source.start throws, so the next layout retries.
     */
    private var startRequested = false
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay<*>? = null

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView)
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource, overlay: GraphicOverlay<*>) {
        this.cameraSource = cameraSource
        this.overlay = overlay
        startRequested = true
        startIfReady()
    }

    fun stop() {
        cameraSource?.stop()
    }

    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        val source = cameraSource ?: return
        if (startRequested && surfaceAvailable) {
            source.start(surfaceView.holder)
            val size = source.previewSize
            overlay?.let {
                if (size != null) {
                    // For example, a 1280x720 preview gives min 720 and max 1280, so a portrait
                    // overlay is told 720 wide and 1280 high.
                    val min = minOf(size.width, size.height)
                    val max = maxOf(size.width, size.height)
                    // frames come in landscape; in portrait the overlay sees them turned
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        it.setCameraInfo(min, max, source.cameraFacing)
                    } else {
                        it.setCameraInfo(max, min, source.cameraFacing)
                    }
                }
                // Runs even when the preview size is null, dropping graphics left from before this
                // start.
                it.clear()
            }
            startRequested = false
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {

        override fun surfaceCreated(surface: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Log.e(TAG, "Could not start camera source.", e)
            }
        }

        override fun surfaceDestroyed(surface: SurfaceHolder) {
            surfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) {
            // Every child, the SurfaceView included, is laid out to fill the whole view from its
            // top-left corner.
            getChildAt(i).layout(0, 0, right - left, bottom - top)
        }
        try {
            startIfReady()
        } catch (e: IOException) {
            Log.e(TAG, "Could not start camera source.", e)
        }
    }

    companion object {
        private const val TAG = "CameraSourcePreview"
    }
}
