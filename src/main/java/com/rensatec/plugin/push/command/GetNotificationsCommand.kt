/*
 * Sends the pushes cached by PushManager back to the caller as one JSON array event; the command
 * takes no parameters.
 */
package com.rensatec.plugin.push.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.push.PushManager
import org.json.JSONArray

class GetNotificationsCommand(private val pushManager: PushManager) :
    AbstractCommand<Void>(Void::class.java) {

    override fun execute(params: Void?, callback: CommandCallback) {
        // The cached list becomes a JSON string through the inherited mGson and is then parsed
        // again as a JSONArray.
        JSONArray(mGson.toJson(pushManager.getCachedPushes()))
            .let {
                callback.sendEvent(it)
            }
    }

    companion object {
        const val ID = "getnotifications"
    }
}
