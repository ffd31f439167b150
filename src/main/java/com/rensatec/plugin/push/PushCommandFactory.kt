/*
 * Registers a provider lambda for each push command the plugin answers, keyed by the command's ID.
 * Each lambda builds a new command every time the factory invokes it. Every command except one
 * gets the PushManager or the NotificationsController given to this factory, so all commands made
 * by one factory share those two objects.
 */
package com.rensatec.plugin.push

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.plugin.push.command.GetNotificationsCommand
import com.rensatec.plugin.push.command.GetOptionsCommand
import com.rensatec.plugin.push.command.GetPermissionCommand
import com.rensatec.plugin.push.command.RegisterCommand
import com.rensatec.plugin.push.command.RequestPermissionCommand
import com.rensatec.plugin.push.command.RequestTokenCommand
import com.rensatec.plugin.push.command.SetOptionsCommand
import com.rensatec.plugin.push.command.UnregisterCommand
import com.rensatec.plugin.push.command.helpers.NotificationsController
import com.rensatec.push.PushManager

class PushCommandFactory(pushManager: PushManager, notificationsController: NotificationsController) :
    CommandFactory() {

    /**
     * All providers are added at construction, so the factory can serve every command as soon as
     * it is built.
     */
    init {
        addCommandProvider(RegisterCommand.ID) { RegisterCommand(pushManager) }
        addCommandProvider(UnregisterCommand.ID) { UnregisterCommand(pushManager) }
        addCommandProvider(RequestTokenCommand.ID) { RequestTokenCommand(pushManager) }
        // RequestPermissionCommand is built without either shared object.
        addCommandProvider(RequestPermissionCommand.ID) { RequestPermissionCommand() }
        addCommandProvider(GetPermissionCommand.ID) { GetPermissionCommand(notificationsController) }
        addCommandProvider(GetNotificationsCommand.ID) { GetNotificationsCommand(pushManager) }
        addCommandProvider(SetOptionsCommand.ID) { SetOptionsCommand(pushManager) }
        addCommandProvider(GetOptionsCommand.ID) { GetOptionsCommand(pushManager) }
    }
}
