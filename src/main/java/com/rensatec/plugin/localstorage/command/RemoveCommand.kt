package com.rensatec.plugin.localstorage.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.plugin.localstorage.Injector
import com.rensatec.plugin.localstorage.model.KeyDto
import com.rensatec.plugin.localstorage.model.KeyValidator

/**
 * Represents the command to remove a value from the storage. Pass necessary parameters through
 * the [KeyDto] object.
 */
class RemoveCommand : AbstractCommand<KeyDto>(KeyDto::class.java, KeyValidator()) {

    companion object {
        /**
         * Identifier of the command.
         */
        const val ID = "remove"
    }

    /**
     * Removes by key alone, with no secure flag, and always reports success whether or not the key
     * existed.
     */
    override fun execute(params: KeyDto, callback: CommandCallback) {
        Injector.storage.remove(params.key!!)
        callback.sendEvent()
    }

}
