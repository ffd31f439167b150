/*
 * Declares factories for the secure sharing client and its config, each taking an optional config
 * file path that defaults to null.
 */
package com.rensatec.securesharing.plugin.di

import android.content.Context
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiClient
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiConfig

interface Injections {
    fun createClient(context: Context, configFilePath: String? = null): SecureSharingApiClient
    fun createConfig(configFilePath: String? = null): SecureSharingApiConfig
}
