package com.rensatec.qr.qreader.detectors

import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

/**
 * Passes on one barcode a frame: the focused one while it is in sight, else the first found.
 */
class SingleDetector(private val detector: BarcodeDetector) : Detector<Barcode>() {

    /** Raw value of the barcode in focus, set by the processor; null for none. */
    @Volatile
    var focus: String? = null

    override fun detect(frame: Frame): SparseArray<Barcode> {
        val barcodes = detector.detect(frame)
        val single = SparseArray<Barcode>()
        if (barcodes.size() > 0) {
            var index = 0
            for (i in 0 until barcodes.size()) {
                if (barcodes.valueAt(i).rawValue == focus) {
                    index = i
                }
            }
            single.append(barcodes.keyAt(index), barcodes.valueAt(index))
        }
        return single
    }
}
