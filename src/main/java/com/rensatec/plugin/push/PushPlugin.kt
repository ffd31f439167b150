/*
 * Exposes the push commands to the page under the ID "PushPlugin". initialize must run before
 * createCommandFactory, because initialize builds the NotificationsController that the factory
 * needs from the application.
 */
package com.rensatec.plugin.push

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.component.PluginComponentContainer
import com.rensatec.plugin.push.command.helpers.NotificationsController
import com.rensatec.push.PushManager

/**
 * Push registration, options, token and received notifications for the page.
 */
class PushPlugin(private val pushManager: PushManager) : Plugin() {
    companion object {
        const val ID = "PushPlugin"
    }

    /**
     * A lateinit property: reading it before initialize has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationsController: NotificationsController

    override fun getId(): String = ID

    override fun initialize(components: PluginComponentContainer) {
        super.initialize(components)
        notificationsController = NotificationsController(components.application)
    }

    override fun createCommandFactory(): CommandFactory = PushCommandFactory(pushManager, notificationsController)
}
