/*
 * Subscribes the given callbacks to the tracking identifier request; each execute adds a
 * subscription, and dispose cancels all pending ones while leaving the use case open for later
 * calls.
 */
package com.rensatec.component.ay.catalyst.usecase

import com.rensatec.component.ay.catalyst.data.AnalyticsDataSource
import io.reactivex.disposables.CompositeDisposable

class GetTrackingIdentifierUseCase internal constructor(private val dataSource: AnalyticsDataSource) {
    private val disposables = CompositeDisposable()

    fun execute(onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
        disposables.add(dataSource.getTrackingIdentifier().subscribe(onSuccess, onError))
    }

    fun dispose() = disposables.clear()
}
