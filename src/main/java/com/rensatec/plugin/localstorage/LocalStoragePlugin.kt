package com.rensatec.plugin.localstorage

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.component.PluginComponentContainer
import com.rensatec.localstorage.LocalStorage
import com.rensatec.localstorage.storage.AesCipher
import com.rensatec.plugin.localstorage.storage.SharedPreferencesStorage

class LocalStoragePlugin : Plugin() {

    override fun getId(): String {
        return "LocalStoragePlugin"
    }

    override fun initialize(components: PluginComponentContainer) {
        super.initialize(components)
        // LocalStorage is warmed up with the application and a cipher for secure values before the storage is injected, so the
        // SharedPreferencesStorage is built after LocalStorage is ready.
        LocalStorage.warmUp(components.application, AesCipher(components.application))
        // Only the storage is passed, so serialization falls back to the JsonSerializer default.
        Injector.warmUp(SharedPreferencesStorage())
    }

    override fun createCommandFactory(): CommandFactory {
        // Commands are served by the factory registering get, set, remove and clear.
        return SecureStoragePluginCommandFactory()
    }

}
