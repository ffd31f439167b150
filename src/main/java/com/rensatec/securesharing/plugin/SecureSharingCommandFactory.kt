/*
 * Maps the five action strings a caller can name to providers that each build the matching
 * key-value command over one shared SecureSharingApiClient. The init block registers every
 * provider during construction, so the mapping is complete once the constructor returns. Each
 * create() call returns a new command instance, while all instances hold the same client that
 * SecureSharingPlugin passes in.
 */
package com.rensatec.securesharing.plugin

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.command.factory.CommandProvider
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiClient
import com.rensatec.securesharing.plugin.command.CleanAllCommand
import com.rensatec.securesharing.plugin.command.ContainsCommand
import com.rensatec.securesharing.plugin.command.GetValueCommand
import com.rensatec.securesharing.plugin.command.PutValueCommand
import com.rensatec.securesharing.plugin.command.RemoveKeyCommand

class SecureSharingCommandFactory(sSharingClient: SecureSharingApiClient) : CommandFactory() {

    /**
     * These strings are the keys under which the commands are registered; changing one changes the
     * action name callers must use to reach that command.
     */
    companion object {
        const val ACTION_PUT_VALUE = "putvalue"
        const val ACTION_GET_VALUE = "getvalue"
        const val ACTION_CONTAINS_VALUE = "contains"
        const val ACTION_REMOVE_VALUE = "removekey"
        const val ACTION_CLEAN_ALL_VALUE = "cleanall"
    }

    init {
        // The anonymous providers capture the constructor parameter sSharingClient directly, which
        // is why it needs no property of its own.
        addCommandProvider(ACTION_PUT_VALUE, object : CommandProvider {
            override fun create(): PutValueCommand {
                return PutValueCommand(sSharingClient)
            }
        })
        addCommandProvider(ACTION_GET_VALUE, object : CommandProvider {
            override fun create(): GetValueCommand {
                return GetValueCommand(sSharingClient)
            }
        })
        addCommandProvider(ACTION_CONTAINS_VALUE, object : CommandProvider{
            override fun create(): ContainsCommand {
                return ContainsCommand(sSharingClient)
            }
        })
        addCommandProvider(ACTION_REMOVE_VALUE, object : CommandProvider {
            override fun create(): RemoveKeyCommand {
                return RemoveKeyCommand(sSharingClient)
            }
        })
        addCommandProvider(ACTION_CLEAN_ALL_VALUE, object : CommandProvider {
            override fun create(): CleanAllCommand {
                return CleanAllCommand(sSharingClient)
            }
        })
    }
}
