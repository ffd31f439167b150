/*
 * Registers the four local storage commands under the ID constants of their companion objects,
 * each with a constructor reference as its provider.
 */
package com.rensatec.plugin.localstorage

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.command.factory.CommandProvider
import com.rensatec.plugin.localstorage.command.ClearCommand
import com.rensatec.plugin.localstorage.command.GetCommand
import com.rensatec.plugin.localstorage.command.RemoveCommand
import com.rensatec.plugin.localstorage.command.SetCommand

class SecureStoragePluginCommandFactory : CommandFactory() {
    init {
        // Using the ID constants keeps these keys equal to what each command declares: get, set,
        // remove and clear.
        addCommandProvider(GetCommand.ID, CommandProvider(::GetCommand))
        addCommandProvider(SetCommand.ID, CommandProvider(::SetCommand))
        addCommandProvider(RemoveCommand.ID, CommandProvider(::RemoveCommand))
        addCommandProvider(ClearCommand.ID, CommandProvider(::ClearCommand))
    }
}
