/*
 * Subscribes the given callbacks to the data source's cloud id request and keeps each
 * subscription; dispose clears them and leaves the use case usable for later calls.
 */
package com.rensatec.component.ay.catalyst.usecase

import com.rensatec.component.ay.catalyst.data.IdentityDataSource
import io.reactivex.disposables.CompositeDisposable

class GetExperienceCloudIdUseCase internal constructor(private val dataSource: IdentityDataSource) {
    private val disposables = CompositeDisposable()

    fun execute(onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
        disposables.add(dataSource.getExperienceCloudId().subscribe(onSuccess, onError))
    }

    fun dispose() = disposables.clear()
}
