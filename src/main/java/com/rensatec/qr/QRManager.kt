/*
 * Entry point for QR work. Each call looks up a provider by id in QRProviderFactory, casts it to
 * its concrete type and launches that provider's activity for a result.
 */
package com.rensatec.qr

import android.app.Activity
import com.rensatec.qr.command.FromImageProvider
import com.rensatec.qr.command.ScanProvider
import com.rensatec.qr.command.params.FromImageParams
import com.rensatec.qr.command.params.ScanParams

class QRManager {

    fun scan(activity: Activity, params: ScanParams) {
        (QRProviderFactory.getProvider(QRProviderFactory.PROVIDER_SCAN_ML) as ScanProvider).execute(activity, params)
    }

    /**
     * The result comes back through the calling activity's onActivityResult, under the params'
     * request code or the provider default.
     */
    fun fromImage(activity: Activity, params: FromImageParams) {
        (QRProviderFactory.getProvider(QRProviderFactory.PROVIDER_FROM_IMAGE) as FromImageProvider).execute(activity, params)
    }
}
