/*
 * Reports whether notifications are enabled, as a single status field, using the check from
 * NotificationsController; it always answers with an event and never with an error.
 */
package com.rensatec.plugin.push.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.SimpleResponse
import com.rensatec.plugin.push.command.helpers.NotificationsController

class GetPermissionCommand(private val notificationController: NotificationsController) :
    AbstractCommand<Void>(Void::class.java) {

    override fun execute(params: Void?, callback: CommandCallback) {
        // When notifications are enabled, status is SUCCESS_RESPONSE (2); otherwise it is
        // DENIED_RESPONSE (1). Both branches build the reply under the same STATUS_KEY.
        if (notificationController.areNotificationsEnabled()) {
            SimpleResponse.toJson(STATUS_KEY, SUCCESS_RESPONSE).let {
                callback.sendEvent(it)
            }
        } else {
            SimpleResponse.toJson(STATUS_KEY, DENIED_RESPONSE).let {
                callback.sendEvent(it)
            }
        }
    }

    companion object {
        private const val STATUS_KEY = "status"
        private const val SUCCESS_RESPONSE = 2
        private const val DENIED_RESPONSE = 1
        const val ID = "getpermissionstatus"
    }
}
