package com.rensatec.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Hands the tokens and messages Firebase delivers to the app's PushManager.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        PushManager.instance?.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        PushManager.instance?.onMessageReceived(message)
    }
}
