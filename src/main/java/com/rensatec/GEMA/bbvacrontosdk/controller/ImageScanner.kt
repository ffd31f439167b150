/*
 * Shows a camera preview, checks the camera permission and launches the scanner activity, then
 * turns a scanned code into a signed response through Digipass. The serial arrives in the intent
 * extra serial_qr, and the answer goes back to the caller as the otp extra. Every result set here
 * uses RESULT_OK: "2" when permission is refused, "" when the scan is cancelled, "1" when the
 * scanner returns result code 2, and the JSON from generateotplctorqr when a code of type 2 is
 * read. The preview is stopped on pause and released on destroy.
 */
package com.rensatec.GEMA.bbvacrontosdk.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.rensatec.GEMA.R
import com.rensatec.qr.qreader.graphics.BarcodeGraphic
import com.rensatec.qr.qreader.views.CameraSourcePreview
import com.rensatec.qr.qreader.views.GraphicOverlay
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKException

class ImageScanner : AppCompatActivity(){

    lateinit var preview: CameraSourcePreview
    lateinit var graphicCaptureOverlay: GraphicOverlay<BarcodeGraphic>
    var bundle:Bundle = Bundle()
    /**
     * Created with the activity as context before onCreate; Utils only touches the context for
     * preferences when a Digipass method runs, by which time the activity is attached.
     */
    val digipass = Digipass(this)
    var serial :String? = ""
    private var scannerRequested = false

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.activity_scanner_ml)

        preview = findViewById(R.id.preview)!!
        graphicCaptureOverlay = findViewById(R.id.graphicOverlay)!!
        graphicCaptureOverlay.visibility = View.VISIBLE

        bundle = this.intent.extras!!
        if (bundle != null){
            // If the extra is missing, toString on null gives the text "null" as serial, not a
            // null value.
            serial = bundle.get("serial_qr").toString()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs only on the first resume, so the scanner is not started again each time this
        // activity comes back to the front.
        if (!scannerRequested) {
            scannerRequested = true
            setupPermissions()
        }
    }

    override fun onPause() {
        super.onPause()
        preview.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        preview.release()
    }

    private fun setupPermissions() {
        val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

        // With permission already granted the scanner starts at once; otherwise it starts from
        // onRequestPermissionsResult once the user allows it.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            makeRequest()
        }else{
            startCamera()
        }
    }

    private fun makeRequest() {
        // Request code 101 must match the case checked in onRequestPermissionsResult, or the
        // answer is ignored.
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.CAMERA),
            101)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            101 -> {
                // An empty grantResults array comes from an interrupted request and is treated
                // like a refusal.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    val confirmation = Intent()
                    confirmation.putExtra("otp", "2") // PERMISSION_REQUIRED
                    setResult(RESULT_OK, confirmation)
                    finish()
                }else{
                    startCamera()
                }
                return
            }
        }
    }

    private fun startCamera(){
        val scanner = Intent(this, QRCodeScannerSDKActivity::class.java)
        scanner.putExtra("extra_vibrate", true)
        // These extras are read by QRCodeScannerSDKActivity; request code 1 is not checked in
        // onActivityResult, which reacts only to the result code.
        scanner.putExtra("extra_code_type", 3)
        scanner.putExtra("extra_scanner_overlay", true)
        startActivityForResult(scanner, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var resultScanner : String?
        var codeType : Int?
        when (resultCode) {
            Activity.RESULT_OK -> {
                resultScanner = data?.getStringExtra("output_result")
                codeType = data?.getIntExtra("output_code_type", 0)

                // Only code type 2 is handled; with any other type no result is set and this
                // activity stays open.
                if(codeType != null && codeType == 2) {
                    var resultqrscanner = Base64.encodeToString(Base64.decode(resultScanner, 0), Base64.DEFAULT)
                    // The JSON string, with empty fields on failure, is what the caller receives
                    // as the otp extra.
                    val otpqr = digipass.generateotplctorqr(resultScanner, serial)
                    val confirmation = Intent()
                    confirmation.putExtra("otp", otpqr) // Devolver OTP
                    setResult(RESULT_OK, confirmation)
                    finish()
                }
            }
            Activity.RESULT_CANCELED -> {
                val confirmation = Intent()
                confirmation.putExtra("otp", "") // User cancel
                setResult(RESULT_OK, confirmation)
                finish()
            }
            // Result code 2 is the scanner's error case, which carries a QRCodeScannerSDKException
            // under output_exception; the caller gets "1".
            2 -> {
                val confirmation = Intent()
                confirmation.putExtra("otp", "1") // Exception
                setResult(RESULT_OK, confirmation)
                finish()
                (data?.getSerializableExtra ("output_exception") as QRCodeScannerSDKException).errorCode
            }
        }
    }
}
