package com.rensatec.plugin.localstorage.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.plugin.localstorage.Injector
import com.rensatec.plugin.localstorage.error.StorageErrors
import com.rensatec.plugin.localstorage.model.SetParamsDto
import com.rensatec.plugin.localstorage.model.SetValidator

/**
 * Represents the command to save an entry into the storage, according to whether the value is
 * tagged as secure or not. Pass necessary parameters through the [SetParamsDto] object.
 */
class SetCommand : AbstractCommand<SetParamsDto>(SetParamsDto::class.java, SetValidator()) {

    companion object {
        /**
         * Identifier of the command.
         */
        const val ID = "set"
    }

    override fun execute(params: SetParamsDto, callback: CommandCallback) {
        try {
            // The value is stored through the serializer, so objects and arrays are kept as JSON
            // text that GetCommand can parse back and strings without quotes. A missing secure
            // flag stores the value as plain.
            Injector.storage.save(params.key!!, Injector.serializer.serialize(params.value), params.secure ?: false)
            callback.sendEvent()
        } catch (exception: UnsupportedOperationException) {
            callback.sendError(StorageErrors.ErrorCipherFound)
        }
    }

}
