/*
 * Decodes a Base64 image from the launching intent, scans it once for barcodes with the Play
 * services vision detector, and returns the outcome to the caller before finishing. onCreate does
 * all the work synchronously: it builds a detector limited by the requested code type, turns the
 * decoded bytes into a bitmap, wraps that in a frame and runs detection. A single hit goes to
 * barcodeResult, which puts payload, format, timestamp and any request code into the result
 * intent. No hits, or several, cancel instead.
 */
package com.rensatec.qr.qreader

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import com.rensatec.qr.command.params.FromImageParams
import com.google.android.gms.vision.Frame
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

class FromImageActivity : AppCompatActivity() {

    private lateinit var barcodeFrame: Frame.Builder
    lateinit var params: FromImageParams

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        barcodeFrame = Frame.Builder()

        // The launcher must supply the parameters under "qr_params"; if they are absent, the !!
        // throws.
        params = intent.getParcelableExtra("qr_params")!!
        val context = applicationContext

        // A barcode detector is created to find barcodes in the decoded image.
        val barcodeDetector = BarcodeDetector.Builder(context)

        // Any other code type leaves the builder's default formats in place.
        if("QR" == params.codeType) {
            barcodeDetector.setBarcodeFormats(QR_CODE)
        }
        if("BARCODE" == params.codeType) {
            barcodeDetector.setBarcodeFormats(EAN_8 or EAN_13 or UPC_A or UPC_E or CODE_39 or CODE_128 or CODABAR or PDF417)
        }

        val detector = barcodeDetector.build()
        val decodedString: ByteArray = Base64.decode(params.base64Image, Base64.DEFAULT)
        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        barcodeFrame.setBitmap(decodedByte)
        val barcodes = detector.detect(barcodeFrame.build())
        // An image holding two barcodes is treated the same as one holding none.
        if(barcodes.size() == 1) {
            val barcode = barcodes.valueAt(0)
            barcodeResult(barcode)
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish()
        }
    }

    private fun barcodeResult(barcode: Barcode) {
        val intent = Intent(this@FromImageActivity, FromImageActivity::class.java)
        intent.putExtra("payload", barcode.rawValue)
        intent.putExtra("barcodeformat", barcode.valueFormat)
        intent.putExtra("timestamp", System.currentTimeMillis())

        params.requestCode?.let { requestCode ->
            intent.putExtra("request_code", requestCode)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
