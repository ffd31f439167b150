package com.rensatec.qr.qreader.trackers

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import com.rensatec.qr.qreader.detectors.SingleDetector

/**
 * Keeps the detector on one barcode. The tracker follows whichever barcode is in focus; a barcode
 * newly in focus gets a tracker of its own from the factory, ended when the focus moves or is lost.
 */
class TrackerFocusFactory(
    private val detector: SingleDetector,
    private val tracker: GraphicTracker,
    private val factory: TrackerFactory
) : Detector.Processor<Barcode> {

    private var focusTracker: Tracker<Barcode>? = null

    override fun receiveDetections(detections: Detector.Detections<Barcode>) {
        val items = detections.detectedItems
        if (items.size() == 0) {
            if (detector.focus != null) {
                detector.focus = null
                tracker.onMissing(detections)
                endFocus()
            }
            return
        }
        val id = items.keyAt(0)
        val barcode = items.valueAt(0)
        if (barcode.rawValue != detector.focus) {
            endFocus()
            detector.focus = barcode.rawValue
            tracker.onNewItem(id, barcode)
            focusTracker = factory.create(barcode).also { it.onNewItem(id, barcode) }
        }
        tracker.onUpdate(detections, barcode)
    }

    override fun release() {
        tracker.onDone()
        endFocus()
    }

    private fun endFocus() {
        focusTracker?.onDone()
        focusTracker = null
    }
}
