/*
 * Gives each barcode a GraphicTracker with a new BarcodeGraphic, so no two trackers share a box.
 * The class is open and can be subclassed.
 */
package com.rensatec.qr.qreader.trackers

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import com.rensatec.qr.qreader.graphics.BarcodeGraphic
import com.rensatec.qr.qreader.views.GraphicOverlay

/**
 * Makes a tracker, with its own graphic, for each new barcode.
 */
open class TrackerFactory(private val overlay: GraphicOverlay<BarcodeGraphic>) : MultiProcessor.Factory<Barcode> {

    override fun create(barcode: Barcode): Tracker<Barcode> {
        return GraphicTracker(overlay, BarcodeGraphic(overlay))
    }
}
