/*
 * Reads a stored value by key and returns it as a JSON object or array when the text parses as
 * one, and as the raw string otherwise.
 */
package com.rensatec.plugin.localstorage.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.plugin.localstorage.Injector
import com.rensatec.plugin.localstorage.error.StorageErrors
import com.rensatec.plugin.localstorage.model.KeyDto
import com.rensatec.plugin.localstorage.model.KeyValidator

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Represents the command to obtain a value from the storage, according to whether the value is
 * tagged as secure or not. Pass necessary parameters through the [KeyDto] object.
 */
class GetCommand : AbstractCommand<KeyDto>(KeyDto::class.java, KeyValidator()) {

    companion object {
        /**
         * Identifier of the command.
         */
        const val ID = "get"
    }

    override fun execute(params: KeyDto, callback: CommandCallback) {
        try {
            // A missing secure flag reads the plain value; an UnsupportedOperationException from
            // storage is reported below as ErrorCipherFound.
            val value = Injector.storage.get(params.key!!, params.secure ?: false)
            if (value != null) {
                try {
                    // nextValue reads only the first token: {"a":1} yields a JSONObject, while 42
                    // yields a number and is sent as the string "42".
                    val json = JSONTokener(value).nextValue()
                    if (json is JSONObject) {
                        callback.sendEvent(JSONObject(value))
                    } else if (json is JSONArray) {
                        callback.sendEvent(JSONArray(value))
                    } else {
                        callback.sendEvent(value)
                    }
                } catch (exception: Throwable) {
                    // Malformed JSON text such as {a makes parsing throw, so it is sent raw.
                    callback.sendEvent(value)
                }
            } else {
                // A null from storage means the key is absent.
                callback.sendError(StorageErrors.ErrorKeyNotFound)
            }
        } catch (exception: UnsupportedOperationException) {
            callback.sendError(StorageErrors.ErrorCipherFound)
        }
    }

}
