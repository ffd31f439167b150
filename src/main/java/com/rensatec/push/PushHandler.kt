package com.rensatec.push

import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * A push service (e.g. Salesforce) that PushManager keeps under its id.
 */
interface PushHandler {
    val id: String
    val inbox: Inbox

    suspend fun register(): Boolean

    suspend fun unregister(): Boolean

    fun onNewToken(token: String)

    fun canHandlePush(push: Push): Boolean

    fun configure(configurationOptions: Map<String, Any?>)

    fun getConfiguration(): Map<String, Any>

    /**
     * @return a builder for PushManager to post, or null when the handler shows the push itself.
     */
    fun createNotification(
        context: Context,
        push: Push,
        defaultIcon: Int,
        defaultChannel: NotificationChannel
    ): NotificationCompat.Builder?
}
