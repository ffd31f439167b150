/*
 * Runs the provider with this command as its receiver, so the provider can read application and
 * activity, and turns the value it returns into one callback answer, either an event or an error.
 */
package com.rensatec.ethermobilesdk.deviceinfo.plugin.command

import android.app.Activity
import android.app.Application
import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import org.json.JSONObject

/**
 * Answers what one provider returns: a boolean as "true"/"false", data as its JSON, and no data
 * as "not available".
 */
internal class DeviceInfoCommand(private val provide: DeviceInfoCommand.() -> Any?) :
    AbstractCommand<Void>(Void::class.java) {

    val application: Application get() = mApplication

    /**
     * Null when the container holds no activity, so providers must handle that case themselves.
     */
    val activity: Activity? get() = mActivityContainer.get().let { if (it.isPresent) it.get() else null }

    override fun execute(params: Void?, callback: CommandCallback) {
        // Boolean is matched before the else branch, so true and false go out as plain text rather
        // than through Gson.
        when (val result = provide()) {
            null -> callback.sendError(Errors.ErrorNotAvailable)
            is Boolean -> callback.sendEvent(result.toString())
            else -> callback.sendEvent(JSONObject(mGson.toJson(result)))
        }
    }
}
