/*
 * Starts FromImageActivity for a result and hands it the FromImageParams under the "qr_params"
 * extra.
 */
package com.rensatec.qr.command

import android.app.Activity
import android.content.Intent
import com.rensatec.qr.QRProvider
import com.rensatec.qr.command.params.FromImageParams
import com.rensatec.qr.qreader.FromImageActivity

class FromImageProvider : QRProvider<Any?, Any?> {

    companion object {
        const val REQUEST_QR_DECODE = 1300
    }

    /**
     * This is the generic QRProvider entry point. A param that is not a FromImageParams makes the
     * cast throw.
     */
    override fun execute(activity: Activity?, param: Any?) {
        execute(activity, param as FromImageParams)
    }

    fun execute(activity: Activity?, params: FromImageParams) {
        val intent = Intent(activity, FromImageActivity::class.java)
        intent.putExtra("qr_params", params)
        // With a null activity nothing starts. If requestCode is null, 1300 is used, so the caller
        // matches on 1300 in onActivityResult.
        activity?.startActivityForResult(intent, params.requestCode ?: REQUEST_QR_DECODE)
    }

}
