/*
 * Registers the device info providers with DeviceInfoInjector and maps each action name to a
 * command. When the command runs, it fetches its provider by type through inject and calls it.
 */
package com.rensatec.ethermobilesdk.deviceinfo.plugin

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.command.factory.CommandProvider
import com.rensatec.ethermobilesdk.deviceinfo.commands.GetNetworkTypeProvider
import com.rensatec.ethermobilesdk.deviceinfo.commands.GetScreenDimensionsProvider
import com.rensatec.ethermobilesdk.deviceinfo.commands.GetStorageProvider
import com.rensatec.ethermobilesdk.deviceinfo.commands.IsUnknownSourcesEnabledProvider
import com.rensatec.ethermobilesdk.deviceinfo.plugin.command.DeviceInfoCommand
import com.rensatec.ethermobilesdk.deviceinfo.plugin.di.DeviceInfoInjector
import com.rensatec.ethermobilesdk.deviceinfo.plugin.di.inject

/**
 * Registers the providers in DeviceInfoInjector and maps one command to each.
 */
internal class DeviceInfoCommandFactory : CommandFactory() {

    /**
     * The providers are added before any command can run, because each command looks up its
     * provider only when it executes.
     */
    init {
        DeviceInfoInjector.add { GetNetworkTypeProvider() }
        DeviceInfoInjector.add { GetScreenDimensionsProvider() }
        DeviceInfoInjector.add { GetStorageProvider() }
        DeviceInfoInjector.add { IsUnknownSourcesEnabledProvider() }

        addCommandProvider(ACTION_GET_NETWORK_TYPE, CommandProvider {
            DeviceInfoCommand { inject<GetNetworkTypeProvider>().execute(application) }
        })
        addCommandProvider(ACTION_GET_SCREEN_DIMENSIONS, CommandProvider {
            // The activity may be absent, and so may its window, so the provider can receive null
            // for both arguments.
            DeviceInfoCommand { inject<GetScreenDimensionsProvider>().execute(activity, activity?.window?.decorView) }
        })
        // Storage, network and unknown-sources lookups need only the application, not an activity.
        addCommandProvider(ACTION_GET_STORAGE, CommandProvider {
            DeviceInfoCommand { inject<GetStorageProvider>().execute(application) }
        })
        addCommandProvider(ACTION_IS_UNKNOWN_SOURCES_ENABLED, CommandProvider {
            DeviceInfoCommand { inject<IsUnknownSourcesEnabledProvider>().execute(application) }
        })
    }

    companion object {
        /**
         * Action names are matched as written here, all lowercase.
         */
        const val ACTION_GET_NETWORK_TYPE = "getnetworktype"
        const val ACTION_GET_SCREEN_DIMENSIONS = "getscreendimensions"
        const val ACTION_GET_STORAGE = "getstorage"
        const val ACTION_IS_UNKNOWN_SOURCES_ENABLED = "isunknownsourcesenabled"
    }
}
