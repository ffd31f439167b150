/*
 * Connects the app's generic push handling to the Salesforce Marketing Cloud SDK. Construction
 * configures and starts the SDK, then passes the current Firebase token to it, and later tokens
 * arrive through onNewToken. Most operations run inside requestSdk callbacks, so they take effect
 * when the SDK supplies an instance, and register and unregister return true without checking the
 * outcome. A notification is built by the optional creator when one is given. Otherwise the SDK
 * handles the message itself and null is returned.
 */
package com.rensatec.push.salesforce

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import com.rensatec.push.Inbox
import com.rensatec.push.NotificationChannel
import com.rensatec.push.NotificationCreator
import com.rensatec.push.Push
import com.rensatec.push.PushHandler
import com.rensatec.push.salesforce.model.toConfiguration
import com.rensatec.push.toFirebaseRemoteMessage
import com.google.firebase.messaging.FirebaseMessaging
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.push.PushMessageManager
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions

@Suppress("unused")
class SalesforcePushHandler(
    context: Context,
    registrationConfiguration: SalesforceConfig,
    iconId: Int,
    builder: MarketingCloudConfig.Builder = MarketingCloudConfig.builder(),
    options: NotificationCustomizationOptions? = null,
    override val inbox: Inbox = SalesforceInbox(),
    private val creator: NotificationCreator? = null
) : PushHandler {

    companion object {
        const val ID = "salesforce"
        private val TAG: String = SalesforcePushHandler::class.java.simpleName
    }

    override val id: String
        get() = ID

    /**
     * The builder has registration wait for a contact key, which configure later passes to
     * applyContactKey.
     */
    init {
        builder.apply {
            setApplicationId(registrationConfiguration.appId)
            setAccessToken(registrationConfiguration.accessToken)
            setMarketingCloudServerUrl(registrationConfiguration.serverUrl)
            setInboxEnabled(true)
            // A caller-supplied options object wins, so iconId only matters when options is null.
            setNotificationCustomizationOptions(options ?: NotificationCustomizationOptions.create(iconId))
            setDelayRegistrationUntilContactKeyIsSet(true)
        }

        MarketingCloudSdk.init(
            context,
            builder.build(context)
        ) {
            Log.v(
                TAG,
                "Is usable[${it.isUsable()}] message:[${it.playServicesMessage()}]"
            )
        }
        // This runs right after the init call is made, and the token it fetches reaches the SDK
        // through requestSdk.
        registerToken()
    }

    override suspend fun register(): Boolean {
        MarketingCloudSdk.requestSdk { sdk ->
            sdk.pushMessageManager.enablePush()
        }
        return true
    }

    override suspend fun unregister(): Boolean {
        MarketingCloudSdk.requestSdk { sdk ->
            sdk.pushMessageManager.disablePush()
        }
        return true
    }

    private fun registerToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener

            task.result?.let { token ->
                MarketingCloudSdk.requestSdk { sdk ->
                    sdk.pushMessageManager.setPushToken(token)
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        MarketingCloudSdk.requestSdk { sdk ->
            sdk.pushMessageManager.setPushToken(token)
        }
    }

    override fun canHandlePush(push: Push): Boolean {
        // The decision is made from the data map alone, not the notification payload.
        return PushMessageManager.isMarketingCloudPush(push.data)
    }

    override fun configure(configurationOptions: Map<String, Any?>) {
        // Nothing is applied if the options don't convert to a configuration or the SDK has no
        // instance yet.
        configurationOptions.toConfiguration()?.run {
            MarketingCloudSdk.getInstance()?.let { sdk ->
                sdk.applyContactKey(contactKey)
                sdk.toggleActivation(enablePush)
                sdk.toggleGeolocation(enableGeolocation)
            }
        }
    }

    override fun getConfiguration(): Map<String, Any> {
        // If the SDK has no instance, the reported defaults are enabled push and disabled
        // geolocation.
        return mapOf(
            "isEnabled" to (MarketingCloudSdk.getInstance()?.pushMessageManager?.isPushEnabled ?: true),
            "isGeolocationEnabled" to (MarketingCloudSdk.getInstance()?.regionMessageManager?.isGeofenceMessagingEnabled ?: false)
        )
    }

    override fun createNotification(
        context: Context,
        push: Push,
        defaultIcon: Int,
        defaultChannel: NotificationChannel
    ): NotificationCompat.Builder? {
        // Only this branch returns a builder; the SDK branch returns null, so the caller shows
        // nothing itself.
        if (creator != null) {
            return creator.createNotificationBuilder(context, defaultIcon, defaultChannel, push)
        } else {
            // Without a custom creator the SDK shows the notification itself
            MarketingCloudSdk.requestSdk { sdk ->
                push.notification.rawMessage?.let { message ->
                    sdk.pushMessageManager.handleMessage(message.toFirebaseRemoteMessage())
                } ?: run {
                    // This is used when there is no raw message to convert, and the SDK gets the
                    // plain data map.
                    sdk.pushMessageManager.handleMessage(push.data)
                }
            }
        }
        return null
    }

    /**
     * All attributes go through one editor and a single commit, so an empty map still commits an
     * unchanged edit.
     */
    fun setAttributes(attributes: Map<String, String>) {
        MarketingCloudSdk.requestSdk { sdk ->
            with(sdk.registrationManager.edit()) {
                for ((key, value) in attributes) {
                    setAttribute(key, value)
                }
                commit()
            }
        }
    }
}
