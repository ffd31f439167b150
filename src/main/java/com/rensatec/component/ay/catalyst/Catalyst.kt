package com.rensatec.component.ay.catalyst

import android.app.Application
import android.util.Log

import androidx.lifecycle.LifecycleOwner

import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.rensatec.cells.component.kit.lifecycle.LifecycleComponent
import com.rensatec.cells.component.kit.model.ActionSpec
import com.rensatec.component.ay.catalyst.data.config.CatalystConfig
import com.rensatec.component.ay.catalyst.di.Injector
import com.rensatec.component.ay.catalyst.usecase.GetExperienceCloudIdUseCase
import com.rensatec.component.ay.catalyst.usecase.GetTrackingIdentifierUseCase

/**
 * [LifecycleComponent] class which wraps Catalyst component functionalities.
 *
 * @param application the application instance.
 * @param owner the active lifecycle owner.
 * @param config the component configuration if needed.
 * @param autoStart indicates if the component must start automatically.
 * @param loggingMode indicates the logging mode.
 *
 * @constructor Creates a ready to use component but requires [MobileCore]
 * up and running if autoStart is false.
 */
@Suppress("MatchingDeclarationName")
class Catalyst(
    private val application: Application,
    private val owner: LifecycleOwner,
    private val config: CatalystConfig? = null,
    private val autoStart: Boolean = false,
    private val loggingMode: LoggingMode? = null
) : LifecycleComponent(owner) {

    /**
     * Companion object which holds component related identification and action specs.
     */
    companion object {
        /**
         * Holds [Catalyst] component unique identifier.
         */
        const val ID = "component-analytics-adobe-catalyst"

        /**
         * Tag used for the error logged when extension registration or core start fails during
         * autoStart.
         */
        private const val TAG = "Catalyst"

        /**
         * Holds [Catalyst] tracking identifier action spec.
         */
        val ACTION_TRACKING_IDENTIFIER = ActionSpec<String>("on_tracking_identifier")
        /**
         * Holds [Catalyst] experience cloud identifier action spec.
         */
        val ACTION_EXPERIENCE_CLOUD_IDENTIFIER = ActionSpec<String>("on_experience_cloud_identifier")
        /**
         * Holds [Catalyst] error action spec.
         */
        val ACTION_ERROR = ActionSpec<Throwable>("on_error")
    }

    /**
     * Resolved lazily, so nothing is requested from the Injector until a subscriber or dispose
     * first touches it.
     */
    private val trackingIdentifierUseCase: GetTrackingIdentifierUseCase by lazy {
        Injector.trackingIdentifierUseCase()
    }
    private val experienceCloudIdUseCase: GetExperienceCloudIdUseCase by lazy {
        Injector.experienceCloudIdUseCase()
    }

    /**
     * Returns the companion ID, so every instance reports the same identifier.
     */
    override fun getId(): String = ID

    override fun onCreate() {
        super.onCreate()
        // When autoStart is false nothing is set up here, and MobileCore must already be
        // configured and started elsewhere.
        if (autoStart) {
            MobileCore.setApplication(application)
            // The log level is changed only when a mode was given; otherwise MobileCore keeps its
            // own default.
            loggingMode?.let { MobileCore.setLogLevel(loggingMode) }
            // Any exception from registering extensions or starting the core is caught and only
            // logged, so creation of the component itself never fails.
            kotlin.runCatching {
                Analytics.registerExtension()
                Identity.registerExtension()
                Lifecycle.registerExtension()
                Signal.registerExtension()
                // Configuration runs inside the start callback, after the extensions above are
                // registered.
                MobileCore.start { configureCatalyst() }
            }.onFailure { Log.e(TAG, "Core must be initialized first")  }
        }
    }

    /**
     * Component subscriber which requests the user tracking identifier.
     * Fires [ACTION_TRACKING_IDENTIFIER] with the result or [ACTION_ERROR] on failure.
     */
    fun getTrackingIdentifier() {
        // Both outcomes are fired as actions, never returned, so callers must subscribe to the
        // action specs to get results.
        trackingIdentifierUseCase.execute(
            onSuccess = { response ->
                fire(ACTION_TRACKING_IDENTIFIER, response)
            },
            onError = { error ->
                fire(ACTION_ERROR, error)
            }
        )
    }

    /**
     * Component subscriber which requests the user experience cloud identifier.
     * Fires [ACTION_EXPERIENCE_CLOUD_IDENTIFIER] with the result or [ACTION_ERROR] on failure.
     */
    fun getExperienceCloudId() {
        experienceCloudIdUseCase.execute(
            onSuccess = { response ->
                fire(ACTION_EXPERIENCE_CLOUD_IDENTIFIER, response)
            },
            onError = { error ->
                fire(ACTION_ERROR, error)
            }
        )
    }

    /**
     * A null config matches no branch, so no configuration call is made.
     */
    private fun configureCatalyst() {
        when(config) {
            is CatalystConfig.Identifier -> MobileCore.configureWithAppID(
                config.value
            )
            is CatalystConfig.Assets -> MobileCore.configureWithFileInAssets(
                config.value
            )
            is CatalystConfig.FilePath -> MobileCore.configureWithFileInPath(
                config.value
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume regardless of autoStart, so MobileCore must be usable by then.
        MobileCore.lifecycleStart(null)
    }

    override fun onPause() {
        super.onPause()
        MobileCore.lifecyclePause()
    }

    /**
     * Disposing reads both lazy properties, so each use case is created here if it was never used.
     */
    override fun dispose() {
        super.dispose()
        experienceCloudIdUseCase.dispose()
        trackingIdentifierUseCase.dispose()
    }
}
