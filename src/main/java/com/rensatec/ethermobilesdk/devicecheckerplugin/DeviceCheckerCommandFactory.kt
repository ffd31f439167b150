/*
 * Maps each device-check action name to a provider that builds a fresh command per request. Plain
 * checks run through CheckCommand and answer a boolean. SafetyNet calls run through
 * SafetyNetCommand, which answers data or a typed error. Attestation requests from one factory are
 * serialized by a shared lock.
 */
package com.rensatec.ethermobilesdk.devicecheckerplugin

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.command.factory.CommandProvider
import com.rensatec.ethermobilesdk.devicechecker.DeviceChecker
import com.rensatec.ethermobilesdk.devicecheckerplugin.command.CheckCommand
import com.rensatec.ethermobilesdk.devicecheckerplugin.command.SafetyNetCommand
import com.rensatec.ethermobilesdk.devicecheckerplugin.param.AttestParam
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * One command per check of the DeviceChecker; each request gets a new command.
 */
internal class DeviceCheckerCommandFactory(checker: DeviceChecker) : CommandFactory() {

    init {
        // A single lock is created per factory and shared by every attest command it makes.
        // Setting the key and attesting therefore happen as one step: one request cannot swap in
        // its key between another request's key change and its call.
        val attestLock = Mutex()
        addCommandProvider(ACTION_IS_EMULATOR, CommandProvider { CheckCommand { checker.emulator.isEmulator() } })
        addCommandProvider(ACTION_IS_ROOTED, CommandProvider { CheckCommand { checker.root.isRoot() } })
        addCommandProvider(ACTION_IS_FRIDA_DETECTED, CommandProvider { CheckCommand { checker.frida.isFridaDetected() } })
        addCommandProvider(ACTION_IS_MOCK_LOCATION_APP_INSTALLED,
            CommandProvider { CheckCommand { checker.location.isAnyMockLocationAppInstalled() } })
        addCommandProvider(ACTION_IS_DEVELOPER_MODE_ENABLED,
            CommandProvider { CheckCommand { checker.developer.isDeveloperModeEnabled() } })
        addCommandProvider(ACTION_ATTEST, CommandProvider {
            SafetyNetCommand(AttestParam::class.java) { params ->
                // The key of the request is kept for the later attest calls too.
                attestLock.withLock {
                    // A request without apiKey leaves the key already set on checker.safetyNet,
                    // which may have come from an earlier request.
                    params?.apiKey?.let { checker.safetyNet.apiKey = it }
                    // A given nonce string is sent as its bytes; without one, attest() is called
                    // with no argument.
                    params?.nonce?.let { checker.safetyNet.attest(it.toByteArray()) } ?: checker.safetyNet.attest()
                }
            }
        })
        // Void as the parameter class means these calls read no request parameters.
        addCommandProvider(ACTION_HARMFUL_APPS,
            CommandProvider { SafetyNetCommand(Void::class.java) { checker.safetyNet.harmfulApps() } })
        addCommandProvider(ACTION_ENABLE_VERIFY_APPS,
            CommandProvider { SafetyNetCommand(Void::class.java) { checker.safetyNet.enableVerifyApps() } })
        addCommandProvider(ACTION_IS_VERIFY_APPS_ENABLED,
            CommandProvider { SafetyNetCommand(Void::class.java) { checker.safetyNet.isVerifyAppsEnabled() } })
    }

    companion object {
        /**
         * Action names are matched as written here, all lowercase.
         */
        const val ACTION_IS_EMULATOR = "isemulator"
        const val ACTION_IS_ROOTED = "isrooted"
        const val ACTION_IS_FRIDA_DETECTED = "isfridadetected"
        const val ACTION_IS_MOCK_LOCATION_APP_INSTALLED = "ismocklocationappinstalled"
        const val ACTION_IS_DEVELOPER_MODE_ENABLED = "isdevelopermodeenabled"
        const val ACTION_ATTEST = "attest"
        const val ACTION_HARMFUL_APPS = "harmfulapps"
        const val ACTION_ENABLE_VERIFY_APPS = "enableverifyapps"
        const val ACTION_IS_VERIFY_APPS_ENABLED = "isverifyappsenabled"
    }
}
