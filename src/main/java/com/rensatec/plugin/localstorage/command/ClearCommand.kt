package com.rensatec.plugin.localstorage.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.plugin.localstorage.Injector

/**
 * Represents the command to clear the storage values.
 */
class ClearCommand : AbstractCommand<Void>(Void::class.java) {

    companion object {
        /**
         * Identifier of the command.
         */
        const val ID = "clear"
    }
    
    /**
     * Takes no parameters and empties the injected storage, secure and plain entries alike, then
     * reports success with an empty event.
     */
    override fun execute(params: Void?, callback: CommandCallback) {
        Injector.storage.clear()
        callback.sendEvent()
    }

}
