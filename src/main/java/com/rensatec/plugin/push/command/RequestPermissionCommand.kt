/*
 * Answers a permission request right away with an empty event; it takes no parameters, holds no
 * state and calls nothing else.
 */
package com.rensatec.plugin.push.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback

class RequestPermissionCommand() :
    AbstractCommand<Void>(Void::class.java) {

    override fun execute(params: Void?, callback: CommandCallback) {
            callback.sendEvent()
    }

    companion object {
        const val ID = "requestpermission"
    }
}
