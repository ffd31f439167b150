/*
 * Puts its graphic on the overlay while the barcode is updated and takes it off when the barcode
 * goes missing or tracking ends.
 */
package com.rensatec.qr.qreader.trackers

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import com.rensatec.qr.qreader.graphics.BarcodeGraphic
import com.rensatec.qr.qreader.views.GraphicOverlay

/**
 * Shows the tracked barcode on the overlay while it is in sight.
 */
class GraphicTracker(
    private val overlay: GraphicOverlay<BarcodeGraphic>,
    private val graphic: BarcodeGraphic
) : Tracker<Barcode>() {

    override fun onNewItem(id: Int, item: Barcode) {
        // onNewItem only sets the barcode, so the box first appears on the first onUpdate.
        graphic.updateItem(item)
    }

    override fun onUpdate(detections: Detector.Detections<Barcode>, item: Barcode) {
        // The graphic is added on every update, so it shows again after onMissing removed it.
        overlay.add(graphic)
        graphic.updateItem(item)
    }

    override fun onMissing(detections: Detector.Detections<Barcode>) {
        overlay.remove(graphic)
    }

    override fun onDone() {
        overlay.remove(graphic)
    }
}
