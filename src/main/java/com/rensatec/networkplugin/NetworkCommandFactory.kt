/*
 * Registers one command provider for each HTTP method name. Each provider builds a command around
 * the shared worker, and POST and PUT share one command class that takes the method as a
 * parameter.
 */
package com.rensatec.networkplugin

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.network.NetworkWorker
import com.rensatec.network.constant.Method
import com.rensatec.networkplugin.command.impl.BodyCommand
import com.rensatec.networkplugin.command.impl.DeleteCommand
import com.rensatec.networkplugin.command.impl.GetCommand
import com.rensatec.networkplugin.command.impl.PatchCommand

class NetworkCommandFactory(worker: NetworkWorker) : CommandFactory() {
    companion object {
        const val GET = "get"
        const val POST = "post"
        const val PUT = "put"
        const val DELETE = "delete"
        const val PATCH = "patch"
    }

    /**
     * Each key is the lower-case name the page uses to pick a command.
     */
    init {
        addCommandProvider(GET) { GetCommand(worker) }
        addCommandProvider(POST) { BodyCommand(worker, Method.POST) }
        addCommandProvider(PUT) { BodyCommand(worker, Method.PUT) }
        addCommandProvider(DELETE) { DeleteCommand(worker) }
        addCommandProvider(PATCH) { PatchCommand(worker) }
    }
}
