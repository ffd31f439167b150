package com.rensatec.push

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage

/**
 * A received push: who handled it, what to show and its data.
 */
data class Push(
    val origin: String,
    val notification: NotificationOptions,
    val data: Map<String, String>
)

/**
 * What a push shows. rawMessage keeps the received message for the handlers and is not serialized.
 */
data class NotificationOptions(
    val title: String? = null,
    val body: String? = null,
    @Transient val rawMessage: Bundle? = null
)

data class Message(
    val id: String,
    val read: Boolean,
    val favorite: Boolean,
    val push: Push
)

data class MessageBulk(val messages: List<Message>)

/**
 * Rebuilds the Firebase message a Push was read from.
 */
fun Bundle.toFirebaseRemoteMessage(): RemoteMessage = RemoteMessage(this)
