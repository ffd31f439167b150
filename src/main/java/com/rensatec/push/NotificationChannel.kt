package com.rensatec.push

import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * The channel notifications are posted on (created by PushManager on Android O and later).
 */
data class NotificationChannel(val id: String, val name: String)

/**
 * Builds the notification of a push in place of a handler's default.
 */
interface NotificationCreator {
    fun createNotificationBuilder(
        context: Context,
        icon: Int,
        channel: NotificationChannel,
        push: Push
    ): NotificationCompat.Builder?
}
