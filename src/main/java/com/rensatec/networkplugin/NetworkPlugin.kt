/*
 * Plugin entry point registered under the NetworkPlugin id; it routes page requests to commands.
 */
package com.rensatec.networkplugin

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.network.NetworkWorker

/**
 * HTTP requests from the page through the app's NetworkWorker.
 */
class NetworkPlugin(private val worker: NetworkWorker) : Plugin() {
    companion object {
        const val ID = "NetworkPlugin"
    }

    override fun getId(): String = ID

    /**
     * A new factory on each call, all of them sharing one worker.
     */
    override fun createCommandFactory(): CommandFactory = NetworkCommandFactory(worker)
}
