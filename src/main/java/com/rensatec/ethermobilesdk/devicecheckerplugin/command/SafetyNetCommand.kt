package com.rensatec.ethermobilesdk.devicecheckerplugin.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.SafetyNetResult
import com.rensatec.ethermobilesdk.devicecheckerplugin.error.toErrorMessage
import com.rensatec.ethermobilesdk.softtoken.plugin.params.MalformedParams
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * Runs one SafetyNet call off the main thread. A boolean result is answered as "true"/"false",
 * any other as its JSON; a failure as the error of its ErrorType.
 */
internal class SafetyNetCommand<T>(clazz: Class<T>, private val call: suspend (T?) -> SafetyNetResult<Any>) :
    AbstractCommand<T>(clazz, MODE_BACKGROUND) {

    override fun execute(params: T?, callback: CommandCallback) {
        if (params is MalformedParams && params.isMalformed()) {
            callback.sendError(Errors.ErrorMalformedParam)
            return
        }
        when (val result = runBlocking { call(params) }) {
            is SafetyNetResult.Success -> when (val data = result.data) {
                is Boolean -> callback.sendEvent(data.toString())
                else -> callback.sendEvent(JSONObject(mGson.toJson(data)))
            }
            is SafetyNetResult.Error -> callback.sendError(result.exception.error.toErrorMessage())
        }
    }
}
