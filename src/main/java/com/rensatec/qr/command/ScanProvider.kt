/*
 * Starts ScannerActivity for a result and hands it the ScanParams under the "qr_params" extra.
 */
package com.rensatec.qr.command

import android.app.Activity
import android.content.Intent
import com.rensatec.qr.QRProvider
import com.rensatec.qr.command.params.ScanParams
import com.rensatec.qr.qreader.ScannerActivity

class ScanProvider : QRProvider<Any?, Any?> {

    companion object {
        const val REQUEST_QR_SCAN = 1200
    }

    /**
     * This is the generic QRProvider entry point. A param that is not a ScanParams makes the cast
     * throw.
     */
    override fun execute(activity: Activity?, param: Any?) {
        execute(activity, param as ScanParams)
    }

    fun execute(activity: Activity?, params: ScanParams) {
        val intent = Intent(activity, ScannerActivity::class.java)
        intent.putExtra("qr_params", params)
        // With a null activity nothing starts. If requestCode is null, 1200 is used, so the caller
        // matches on 1200 in onActivityResult.
        activity?.startActivityForResult(intent, params.requestCode ?: REQUEST_QR_SCAN)
    }

}
