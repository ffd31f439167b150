/*
 * Opens a camera with the chosen facing, sets the supported preview size and fps range closest to
 * those requested, and feeds NV21 preview frames to a Detector on a thread of its own. Builder
 * sets options before start. start opens the camera and launches the thread, stop joins the thread
 * and frees the camera, and release also releases the detector. cameraLock guards the camera and
 * the thread, while the frame runnable has its own lock for the pending frame. A fixed set of
 * callback buffers circulates, each going back to the camera once its frame is dropped or
 * detected.
 */
package com.rensatec.qr.qreader.views

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.util.Log
import android.view.SurfaceHolder
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Runs the camera preview and hands its frames, newest first and one at a time, to a detector on
 * a thread of its own. Flash, focus mode and zoom apply where the camera supports them.
 */
@Suppress("DEPRECATION")
class CameraSource private constructor(private val detector: Detector<*>) {

    /**
     * Held by start, stop, release and doZoom, so opening, closing and zooming never overlap.
     */
    private val cameraLock = Any()
    private var camera: Camera? = null
    private var processingThread: Thread? = null
    /**
     * One runnable is reused across start and stop cycles; start re-activates it before each new
     * thread.
     */
    private val frameProcessor = FrameProcessingRunnable()

    var cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK
        private set
    /** Size of the frames, once started. */
    var previewSize: Camera.Size? = null
        private set
    /**
     * The requested values; createCamera picks the nearest values the camera supports.
     */
    private var requestedFps = 30.0f
    private var requestedPreviewWidth = 1024
    private var requestedPreviewHeight = 768
    private var flashMode: String? = null
    private var focusMode: String? = null

    class Builder(context: Context, detector: Detector<*>) {

        /**
         * Builder setters change a single instance, so build returns that same object every time.
         */
        private val cameraSource = CameraSource(detector)

        fun setFacing(facing: Int) = apply { cameraSource.cameraFacing = facing }

        fun setRequestedPreviewSize(width: Int, height: Int) = apply {
            cameraSource.requestedPreviewWidth = width
            cameraSource.requestedPreviewHeight = height
        }

        fun setRequestedFps(fps: Float) = apply { cameraSource.requestedFps = fps }

        fun setFlashMode(mode: String?) = apply { cameraSource.flashMode = mode }

        fun setFocusMode(mode: String?) = apply { cameraSource.focusMode = mode }

        fun build() = cameraSource
    }

    /**
     * Opens the camera and starts the preview on the holder's surface and the frame thread.
     */
    @Throws(IOException::class)
    fun start(holder: SurfaceHolder): CameraSource {
        synchronized(cameraLock) {
            // If the camera is already open, a second start does nothing and the new holder is
            // ignored.
            if (camera != null) {
                return this
            }
            val opened = createCamera()
            camera = opened
            // The surface is attached before the preview starts, so frames have a display to go
            // to.
            opened.setPreviewDisplay(holder)
            opened.startPreview()
            // Set active before the thread starts; after a stop, active is false and run would
            // otherwise return at once.
            frameProcessor.setActive(true)
            processingThread = Thread(frameProcessor).also { it.start() }
        }
        return this
    }

    /**
     * Stops the preview and the frame thread and frees the camera; start may be called again.
     */
    fun stop() {
        synchronized(cameraLock) {
            // Clearing active wakes the thread so it exits. Joining means no detection is still
            // running when the camera is released.
            frameProcessor.setActive(false)
            processingThread?.let {
                try {
                    it.join()
                } catch (e: InterruptedException) {
                    Log.d(TAG, "Frame processing thread interrupted on stop.")
                }
            }
            processingThread = null
            camera?.let {
                it.stopPreview()
                // Removing the callback before release stops further frames from reaching the
                // runnable.
                it.setPreviewCallbackWithBuffer(null)
                it.release()
            }
            camera = null
        }
    }

    /**
     * Stops the camera and releases the detector.
     */
    fun release() {
        synchronized(cameraLock) {
            // stop takes cameraLock again; JVM monitors are reentrant, so this does not deadlock.
            stop()
            detector.release()
        }
    }

    /**
     * Zooms in for a scale above 1 and out below it. Returns the zoom level set.
     */
    fun doZoom(scale: Float): Int {
        synchronized(cameraLock) {
            val camera = camera ?: return 0
            val parameters = camera.parameters
            if (!parameters.isZoomSupported) {
                return 0
            }
            val maxZoom = parameters.maxZoom
            // Working from zoom + 1 lets multiplication still move away from zoom 0. Example with
            // maxZoom 30 and zoom 4: current is 5, and scale 1.5 gives 5 + 1.5 × (30/10 = 3) =
            // 9.5, which rounds to 10, minus 1 sets 9. Scale 0.5 gives 2.5, which rounds to 3,
            // minus 1 sets 2.
            val currentZoom = parameters.zoom + 1
            val newZoom = if (scale > 1) currentZoom + scale * (maxZoom / 10) else currentZoom * scale
            // Clamped so a large scale cannot go past maxZoom or below 0.
            val zoom = (newZoom.roundToInt() - 1).coerceIn(0, maxZoom)
            parameters.zoom = zoom
            camera.parameters = parameters
            return zoom
        }
    }

    @Throws(IOException::class)
    private fun createCamera(): Camera {
        val info = Camera.CameraInfo()
        // Takes the first camera ID whose facing matches; getCameraInfo fills info for each ID
        // tried.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == cameraFacing
        } ?: throw IOException("Could not find requested camera.")
        val camera = Camera.open(id)
        val parameters = camera.parameters

        // The nearest size is the one with the smallest summed width and height difference. Asking
        // for 1024x768 between 1280x720 (256 + 48 = 304) and 800x600 (224 + 168 = 392) picks
        // 1280x720.
        parameters.supportedPreviewSizes?.minByOrNull {
            abs(it.width - requestedPreviewWidth) + abs(it.height - requestedPreviewHeight)
        }?.let { parameters.setPreviewSize(it.width, it.height) }
        parameters.supportedPreviewFpsRange?.minByOrNull {
            // Fps ranges are in thousandths of a frame per second, so 30 fps is 30000. The range
            // whose two ends are closest in sum wins, so [30000, 30000] beats [15000, 30000].
            val fps = (requestedFps * 1000.0f).toInt()
            abs(fps - it[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) + abs(fps - it[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])
        }?.let { parameters.setPreviewFpsRange(it[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], it[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) }
        parameters.previewFormat = ImageFormat.NV21
        // An unset or unsupported mode leaves the camera's default mode in place.
        if (focusMode != null && parameters.supportedFocusModes?.contains(focusMode) == true) {
            parameters.focusMode = focusMode
        }
        if (flashMode != null && parameters.supportedFlashModes?.contains(flashMode) == true) {
            parameters.flashMode = flashMode
        }
        camera.parameters = parameters
        // The size is read back after the parameters are applied, so previewSize is the size the
        // camera actually uses.
        val size = camera.parameters.previewSize
        previewSize = size

        camera.setPreviewCallbackWithBuffer { data, _ -> frameProcessor.setNextFrame(data) }
        // NV21 takes 12 bits per pixel, so 640x480 needs 460800 bytes, plus 1.
        val bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1
        // The camera fills only buffers it has been given, so these BUFFERS arrays are all the
        // frames that can be in flight at once.
        repeat(BUFFERS) { camera.addCallbackBuffer(ByteArray(bufferSize)) }
        return camera
    }

    /**
     * Takes the newest preview frame to the detector; frames that come while one is being
     * detected replace each other, and each buffer goes back to the camera when done with.
     */
    private inner class FrameProcessingRunnable : Runnable {

        private val lock = Object()
        /**
         * setActive sets this on every start and stop.
         */
        private var active = true
        private var pendingFrame: ByteArray? = null

        fun setActive(active: Boolean) {
            synchronized(lock) {
                this.active = active
                lock.notifyAll()
            }
        }

        fun setNextFrame(data: ByteArray) {
            synchronized(lock) {
                // A frame not yet taken is replaced by the newer one, and its buffer goes straight
                // back to the camera so the buffers do not run out.
                pendingFrame?.let { camera?.addCallbackBuffer(it) }
                pendingFrame = data
                lock.notifyAll()
            }
        }

        override fun run() {
            while (true) {
                val data: ByteArray
                synchronized(lock) {
                    // Sleeps until a frame arrives or stop clears active; either setter wakes it
                    // with notifyAll.
                    while (active && pendingFrame == null) {
                        try {
                            lock.wait()
                        } catch (e: InterruptedException) {
                            return
                        }
                    }
                    // Once stop has cleared active, the thread exits even if a frame is pending.
                    if (!active) {
                        return
                    }
                    // Taking and clearing the frame under the lock gives this buffer to the thread
                    // alone, so setNextFrame cannot hand it back to the camera meanwhile.
                    data = pendingFrame!!
                    pendingFrame = null
                }
                // previewSize is set by createCamera before the thread starts.
                val size = previewSize ?: return
                try {
                    detector.receiveFrame(Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                        .build())
                } catch (t: Throwable) {
                    // A failing detector is logged, and the loop goes on with the next frame.
                    Log.e(TAG, "Exception thrown from receiver.", t)
                } finally {
                    // The buffer goes back to the camera even after a failure, so the number of
                    // circulating buffers stays the same.
                    camera?.addCallbackBuffer(data)
                }
            }
        }
    }

    companion object {
        private const val TAG = "CameraSource"
        private const val BUFFERS = 4
    }
}
