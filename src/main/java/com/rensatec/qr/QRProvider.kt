package com.rensatec.qr

import android.app.Activity

/**
 * One QR job, looked up by id in QRProviderFactory: P is its params, R what it returns.
 */
interface QRProvider<P, R> {

    fun execute(activity: Activity?, param: P): R
}
