/*
 * Hosts the home web screen behind a Lottie splash, and links Android lifecycle, notification taps
 * and location settings to the web layer. Pause and notification events are fired through Reactor
 * under "home", where HomePageReaction forwards them to the page. Notification extras that arrive
 * before showWeb has finished are parked in delayedNotificationExtras and replayed when the splash
 * fade ends. While requestLocationPermission is true, each resume checks location settings and
 * stores the outcome as JSON in LocalStorage.
 */
package com.rensatec.GEMA.module.splash

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.View
import com.adobe.marketing.mobile.MobileCore
import com.airbnb.lottie.LottieAnimationView
import com.rensatec.GEMA.App
import com.rensatec.GEMA.R
import com.rensatec.cells.component.kit.model.ActionSpec
import com.rensatec.cells.component.kit.ui.animation.AnimationSingleListener
import com.rensatec.cellscore.app.Reactor
import com.rensatec.cellscore.web.component.CellsWebView
import com.rensatec.localstorage.LocalStorage
import com.rensatec.plugin.geolocation.locationSettingsRequest
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.gson.JsonObject

class HomeActivity: WebViewAppCompatActivity() {

    companion object {

        const val ID = "home"

        val ON_PAUSE = ActionSpec<Void>("on-pause")

        val ON_NOTIFICATION_CONFIG = ActionSpec<String>("on-notification-config")
    }

    /**
     * Becomes true only at the end of the splash fade in showWeb; until then notifications are
     * deferred, not sent to the web.
     */
    var pageLoaded = false

    /**
     * Latest extras received before the page loaded; a later arrival overwrites an earlier one, so
     * only one is replayed.
     */
    var delayedNotificationExtras: Bundle? = null

    /**
     * onActivityResult sets this false before the following onResume, so returning from the
     * resolution dialog does not start another check; onPause sets it back to true.
     */
    var requestLocationPermission: Boolean = true

    override val layout: Int
        get() = R.layout.activity_home

    /**
     * Fades out the splash animation and reveals the web view.
     */
    fun showWeb(){
        findViewById<LottieAnimationView>(R.id.splash)!!.animate()
            .alpha(0.0f)
            .setListener(
                AnimationSingleListener(AnimationSingleListener.Type.END, {
                    // Replaying the extras here, after pageLoaded is true, means
                    // manageNotification sends them instead of parking them again.
                    findViewById<LottieAnimationView>(R.id.splash)!!.visibility = View.GONE
                    pageLoaded = true
                    delayedNotificationExtras?.let { manageNotification(it) }
                })
            )
            .setDuration(300)
        findViewById<CellsWebView>(R.id.web)!!.animate()
            .alpha(1.0f)
    }

    fun onLoginSuccess() {
        (application as App).onLoginSuccess()
    }


    override fun onResume() {
        super.onResume()
        if (pageLoaded) {
            findViewById<LottieAnimationView>(R.id.splash)!!.visibility = View.GONE
        }
        MobileCore.setApplication(this.applicationContext as Application?);
        MobileCore.lifecycleStart(null);

        if (requestLocationPermission) {
            requestLocatioAccurracy()
        }
    }

    override fun onPause() {
        // HomePageReaction turns this action into a ch_native_app_pause message to the web.
        Reactor.`in`(ID).doAction(ON_PAUSE).fire()
        super.onPause()
        MobileCore.lifecyclePause()
        requestLocationPermission = true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.extras?.let { manageNotification(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.extras?.let { manageNotification(it) }
    }

    private fun manageNotification(extras: Bundle?) {
        // Before load, an Int id cancels the notification at once and the extras are kept; null
        // extras clear the stored value.
        if(!pageLoaded){
            if (extras != null) {
                // Only an Int "id" dismisses the notification; otherwise nothing is cancelled here.
                val id =  extras.get("id") as? Int
                id?.let { closeNotification(it) }
            }
            delayedNotificationExtras = extras
            return
        }
        // After load, an SFMC payload carries its data under "deeplink"; any other needs
        // isNotification == true and "notificationData". Both expect a String payload and an Int
        // id, and extras matching neither are dropped.
        if("SFMC".equals(extras?.get("channelId"))){
            val data =  extras!!.get("deeplink") as String
            val id =  extras.get("id") as Int
            sendNotificationData(data)
            closeNotification(id)
        } else if (extras?.get("isNotification") == true) {
            val data = extras!!.get("notificationData") as String
            val id =  extras.get("id") as Int
            sendNotificationData(data)
            closeNotification(id)
        }
        delayedNotificationExtras = null
    }

    private fun sendNotificationData(data: String) {
        Reactor.`in`(ID).doAction(ON_NOTIFICATION_CONFIG).with(data).fire()
    }

    private fun closeNotification(id: Int) {
        val noty = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        noty.cancel(id)
    }

    private fun requestLocatioAccurracy() {
        val settingsClient = LocationServices.getSettingsClient(this)

        // Success stores "true"; failure stores "false" first, then, if resolvable, shows the
        // system dialog whose answer returns to onActivityResult under request code 20001.
        val task = settingsClient.checkLocationSettings(locationSettingsRequest())

        task.addOnSuccessListener {
            savePrecisionEnable("true")
        }

        task.addOnFailureListener {
            savePrecisionEnable("false")
            if (it is ResolvableApiException){
                try {
                    it.startResolutionForResult(this, 20001)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        requestLocationPermission = false
        // RESULT_OK overwrites the earlier "false" with "true"; other result codes leave it
        // unchanged.
        if(requestCode == 20001) {
            when (resultCode) {
                RESULT_OK -> {
                    savePrecisionEnable("true")
                }
                RESULT_CANCELED -> {
                    savePrecisionEnable("false")
                }
                else -> {
                }
            }
        }
    }

    /**
     * Stores, for example, {"value":"true"} as a string under geolocationServicesPrecision.
     */
    fun savePrecisionEnable(valueData: String) {
        val response = JsonObject()
        response.addProperty("value", valueData)
        LocalStorage.storage.set("geolocationServicesPrecision",response.toString(), false)
    }
}
