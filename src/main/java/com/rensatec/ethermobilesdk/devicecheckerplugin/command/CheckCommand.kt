package com.rensatec.ethermobilesdk.devicecheckerplugin.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import kotlinx.coroutines.runBlocking

/**
 * Runs one device check off the main thread and answers its result as "true" or "false".
 */
internal class CheckCommand(private val check: suspend () -> Boolean) :
    AbstractCommand<Void>(Void::class.java, MODE_BACKGROUND) {

    override fun execute(params: Void?, callback: CommandCallback) {
        try {
            callback.sendEvent(runBlocking { check() }.toString())
        } catch (ex: Exception) {
            callback.sendError(Errors.ErrorDefault)
        }
    }
}
