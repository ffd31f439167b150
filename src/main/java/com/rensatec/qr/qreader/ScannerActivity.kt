package com.rensatec.qr.qreader

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.rensatec.qr.R
import com.rensatec.qr.command.params.ScanParams
import com.rensatec.qr.qreader.detectors.SingleDetector
import com.rensatec.qr.qreader.graphics.BarcodeGraphic
import com.rensatec.qr.qreader.trackers.GraphicTracker
import com.rensatec.qr.qreader.trackers.TrackerFactory
import com.rensatec.qr.qreader.trackers.TrackerFocusFactory
import com.rensatec.qr.qreader.views.CameraSource
import com.rensatec.qr.qreader.views.CameraSourcePreview
import com.rensatec.qr.qreader.views.GraphicOverlay
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.Barcode.CODABAR
import com.google.android.gms.vision.barcode.Barcode.CODE_128
import com.google.android.gms.vision.barcode.Barcode.CODE_39
import com.google.android.gms.vision.barcode.Barcode.EAN_13
import com.google.android.gms.vision.barcode.Barcode.EAN_8
import com.google.android.gms.vision.barcode.Barcode.PDF417
import com.google.android.gms.vision.barcode.Barcode.QR_CODE
import com.google.android.gms.vision.barcode.Barcode.UPC_A
import com.google.android.gms.vision.barcode.Barcode.UPC_E
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException

class ScannerActivity : AppCompatActivity() {

    lateinit var preview: CameraSourcePreview
    lateinit var graphicCaptureOverlay: GraphicOverlay<BarcodeGraphic>
    lateinit var params: ScanParams

    // Helper objects for detecting taps and pinches.
    lateinit var scaleGestureDetector: ScaleGestureDetector
    lateinit var gestureDetector: GestureDetector
    lateinit var cameraSource: CameraSource

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.activity_scanner_ml)

        preview = findViewById(R.id.preview)!!
        graphicCaptureOverlay = findViewById(R.id.graphicOverlay)!!

        params = intent.getParcelableExtra("qr_params")!!
        graphicCaptureOverlay.visibility = View.VISIBLE
        // This must run after params and graphicCaptureOverlay are assigned, because the tracker
        // factory and graphics capture the overlay.
        createCameraSource(params.codeType, params.autoFocus, params.flash)
        graphicCaptureOverlay.initPaints(params.codeType)

        val listener = CaptureGestureListener()
        gestureDetector = GestureDetector(this, listener)
        scaleGestureDetector = ScaleGestureDetector(this, ScaleListener())

    }

    /**
     * Both detectors are fed before the results are combined; or-ing the calls directly would skip
     * gestureDetector whenever scaling consumed the event.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val scaleGestureDetectorResult = scaleGestureDetector.onTouchEvent(e)
        val gestureDetectorResult = gestureDetector.onTouchEvent(e)

        return scaleGestureDetectorResult
                || gestureDetectorResult
                || super.onTouchEvent(e)
    }

    /**
     * Creates the barcode detector and the camera source that feeds it.
     */
    private fun createCameraSource(codeType: String?, autoFocus: Boolean, useFlash: Boolean) {
        val context = applicationContext

        // A barcode detector is created to track barcodes.
        val barcodeDetector = BarcodeDetector.Builder(context)

        if("QR" == codeType) {
            barcodeDetector.setBarcodeFormats(QR_CODE)
        }
        if("BARCODE" == codeType) {
            barcodeDetector.setBarcodeFormats(EAN_8 or EAN_13 or UPC_A or UPC_E or CODE_39 or CODE_128 or CODABAR or PDF417 )
        }

        // Creating a tracker means a new barcode was seen, so the first detected barcode is
        // reported at once and ends the activity.
        val barcodeFactory = object : TrackerFactory(graphicCaptureOverlay) {
            override fun create(barcode: Barcode): Tracker<Barcode> {
                barcodeResult(barcode)
                return super.create(barcode)
            }
        }
        val manager = SingleDetector(barcodeDetector.build())
        manager.setProcessor(TrackerFocusFactory(manager, GraphicTracker(graphicCaptureOverlay, BarcodeGraphic(graphicCaptureOverlay)), barcodeFactory))

        // A cameraSource is created to use the camera to read barcodes.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        val builder = CameraSource.Builder(applicationContext, manager)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(2048, 4048) // define other value to improve performance in slow devices or change aspect ratio
                .setRequestedFps(15.0f)
                .setFlashMode(if (useFlash) Camera.Parameters.FLASH_MODE_TORCH else null)
                .setFocusMode(
                        if (autoFocus) Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE else null)

        cameraSource = builder.build()
    }

    /**
     * Restarts the camera.
     */
    override fun onResume() {
        super.onResume()

        // The preview is restarted on every resume because onPause stops it.
        startCameraSource()
    }

    /**
     * Stops the camera.
     */
    override fun onPause() {
        super.onPause()
        preview.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping happens on pause; release only on destroy, so a resume can reuse the same
        // camera source.
        preview.release()
    }

    /**
     * Starts or restarts the camera source, showing the Google Play services error dialog first
     * if the services are not available.
     */
    @Throws(SecurityException::class)
    private fun startCameraSource() {
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                applicationContext)
        // The error dialog is shown, but starting the preview is still attempted right after.
        if (code != ConnectionResult.SUCCESS) {
            val dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS)
            dlg?.show()
        }

        try {
            preview.start(cameraSource, graphicCaptureOverlay)
        } catch (e: IOException) {
            cameraSource.release()
            finish()
        }

    }

    private inner class CaptureGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // True only when a barcode was chosen and returned as the result.
            return onTap(e.rawX, e.rawY) || super.onSingleTapConfirmed(e)
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         * retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Returning false keeps the detector accumulating, so scaleFactor at onScaleEnd covers
            // the whole pinch and zoom is applied once.
            return false
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         * retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }

        /**
         * Responds to the end of a scale gesture by applying the
         * gesture's scale factor as camera zoom.
         *
         * @param detector The detector reporting the event - use this to
         * retrieve extended info about event state.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            cameraSource.doZoom(detector.scaleFactor)
        }
    }

    private fun onTap(rawX: Float, rawY: Float): Boolean {
        // Find tap point in preview frame coordinates.
        val location = IntArray(2)
        graphicCaptureOverlay.getLocationOnScreen(location)
        // Converts screen pixels to preview-frame coordinates. Example: rawX 500, overlay left
        // 100, widthScaleFactor 2 gives x 200.
        val x = (rawX - location[0]) / graphicCaptureOverlay.widthScaleFactor
        val y = (rawY - location[1]) / graphicCaptureOverlay.heightScaleFactor

        // Find the barcode under the tap position, or else the nearest one, and return it.
        var best: Barcode? = null
        var bestDistance = java.lang.Float.MAX_VALUE
        for (graphic in graphicCaptureOverlay.graphics) {
            val barcode = graphic.barcode
            // A box containing the tap wins immediately; otherwise the nearest box centre is kept.
            // Every graphic must hold a barcode here, or the !! throws.
            if (barcode!!.boundingBox.contains(x.toInt(), y.toInt())) {
                best = barcode
                break
            }
            val dx = x - barcode.boundingBox.centerX()
            val dy = y - barcode.boundingBox.centerY()
            // Squared distance orders candidates the same as real distance without a square root.
            // Example: dx 3, dy 4 gives 25.
            val distance = dx * dx + dy * dy // actually squared distance
            if (distance < bestDistance) {
                best = barcode
                bestDistance = distance
            }
        }

        // With no graphics on the overlay, best stays null and the tap is not handled.
        return best?.let {
            barcodeResult(it)
            true
        } ?: false
    }

    /**
     * This can be reached both from a detection and from a tap; either way the activity finishes
     * with RESULT_OK.
     */
    private fun barcodeResult(barcode: Barcode) {
        val intent = Intent(this@ScannerActivity, ScannerActivity::class.java)
        intent.putExtra("payload", barcode.rawValue)
        intent.putExtra("barcodeformat", barcode.valueFormat)
        intent.putExtra("timestamp", System.currentTimeMillis())

        params.requestCode?.let { requestCode ->
            intent.putExtra("request_code", requestCode)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * Request code passed to the Google Play services error dialog.
         */
        private const val RC_HANDLE_GMS = 9001
    }
}
