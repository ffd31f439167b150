package com.rensatec.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

/**
 * Keeps the push handlers by id, the pushes received since start and the last token.
 * Received messages and new tokens come from PushMessagingService.
 */
class PushManager(
    private val context: Context,
    handlers: List<PushHandler>,
    private val iconId: Int,
    private val channel: NotificationChannel = NotificationChannel("push", "Notifications")
) {

    companion object {
        /** The last PushManager built; the messaging service hands it what Firebase delivers. */
        @Volatile
        var instance: PushManager? = null
            private set
    }

    private val handlers = handlers.associateBy { it.id }
    private val cachedPushes = mutableListOf<Push>()
    private var token: String? = null

    init {
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(channel.id, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(channel.name).build()
        )
        instance = this
    }

    /**
     * @throws NoSuchElementException if no handler has the id.
     */
    fun handler(serviceId: String): PushHandler =
        handlers[serviceId] ?: throw NoSuchElementException("No push handler $serviceId")

    fun configure(serviceId: String, options: Map<String, Any>) = handler(serviceId).configure(options)

    fun getConfiguration(serviceId: String): Map<String, Any> = handler(serviceId).getConfiguration()

    fun getCachedPushes(): List<Push> = synchronized(cachedPushes) { cachedPushes.toList() }

    /**
     * Answers the last token Firebase gave, or asks Firebase for one.
     */
    fun requestToken(onToken: (TokenResult) -> Unit) {
        token?.let { return onToken(Token(it)) }
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            val value = if (task.isSuccessful) task.result else null
            onToken(if (value != null) Token(value) else TokenError)
        }
    }

    fun onNewToken(token: String) {
        this.token = token
        handlers.values.forEach { it.onNewToken(token) }
    }

    /**
     * Caches the push and shows it through the handler that takes it, or as a plain notification.
     */
    fun onMessageReceived(message: RemoteMessage) {
        val received = Push(
            origin = message.from.orEmpty(),
            notification = NotificationOptions(
                message.notification?.title, message.notification?.body, message.toIntent().extras
            ),
            data = message.data
        )
        val handler = handlers.values.firstOrNull { it.canHandlePush(received) }
        val push = if (handler != null) received.copy(origin = handler.id) else received
        synchronized(cachedPushes) { cachedPushes.add(push) }
        val id = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        val builder = if (handler != null) {
            handler.createNotification(context, push, iconId, channel)
        } else {
            defaultNotification(push, id)
        }
        builder?.let { NotificationManagerCompat.from(context).notify(id, it.build()) }
    }

    /**
     * A tap opens the app with isNotification, notificationData (the data as JSON) and id.
     */
    private fun defaultNotification(push: Push, id: Int): NotificationCompat.Builder {
        val intent = (context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent().setPackage(context.packageName))
            .putExtra("isNotification", true)
            .putExtra("notificationData", Gson().toJson(push.data))
            .putExtra("id", id)
        return NotificationCompat.Builder(context, channel.id)
            .setSmallIcon(iconId)
            .setContentTitle(push.notification.title)
            .setContentText(push.notification.body)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
    }
}
