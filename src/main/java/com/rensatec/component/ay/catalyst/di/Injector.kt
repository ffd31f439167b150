/*
 * Builds each use case on demand with a new data source, so every call returns a fresh instance
 * with its own subscriptions.
 */
package com.rensatec.component.ay.catalyst.di

import com.rensatec.component.ay.catalyst.data.AnalyticsDataSource
import com.rensatec.component.ay.catalyst.data.IdentityDataSource
import com.rensatec.component.ay.catalyst.usecase.GetExperienceCloudIdUseCase
import com.rensatec.component.ay.catalyst.usecase.GetTrackingIdentifierUseCase

object Injector {
    fun trackingIdentifierUseCase() = GetTrackingIdentifierUseCase(AnalyticsDataSource())

    fun experienceCloudIdUseCase() = GetExperienceCloudIdUseCase(IdentityDataSource())
}
