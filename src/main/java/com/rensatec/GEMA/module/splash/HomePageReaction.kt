/*
 * Wires the home screen's reactive flows when configure runs. It registers the Catalyst and Akamai
 * interceptor components, then links events from the web controller, HomeActivity and the web
 * activity to their handlers. Web readiness starts navigation to "splash", a "login" page load
 * reveals the web view, web messages go to the dispatcher, and login success reaches the App.
 * Back, resume, pause and notification events become messages on fixed web channels.
 */
package com.rensatec.GEMA.module.splash

import android.app.Activity
import android.os.Bundle
import com.rensatec.cellscore.app.ComponentManager
import com.rensatec.cellscore.reactor.PageReaction
import com.rensatec.cellscore.web.WebController
import com.rensatec.cellscore.web.activity.WebViewActivity
import com.rensatec.cellscore.web.data.CellsMessage
import com.rensatec.cellscore.web.model.channel.JsonChannel
import com.rensatec.cellscore.web.navigation.Dispatcher
import com.rensatec.component.ay.catalyst.Catalyst
import com.rensatec.component.dm.akamai.interceptor.AkamaiInterceptorDataManager
import com.rensatec.network.NetworkWorker
import com.google.gson.JsonParser

class HomePageReaction: PageReaction() {

    /**
     * Channel names the web page listens on; back, resume and pause messages carry an empty string
     * payload.
     */
    val BACK_CHANNEL = "ch_back_button_android"
    val RESUME_CHANNEL = "ch_native_app_resume"
    val PAUSE_CHANNEL = "ch_native_app_pause"
    private val NOTIFICATION_CONFIG_CHANNEL = "ch_native_app_notification_config"

    /**
     * Unlike the string channels above, this is a JsonChannel whose reaction receives a Bundle.
     */
    private val ON_LOGIN_SUCCESS_CHANNEL = JsonChannel("ch_login_success")
    
    override fun configure() {
        /**
         * Business capabilities
         */
        val application = mActivity.application
        addComponent(Catalyst(application, mLifeCycleOwner))
        // The interceptor reuses the NetworkWorker already registered in ComponentManager under
        // its class name.
        val networkWorker =
            ComponentManager.get(NetworkWorker::class.java.name) as NetworkWorker

        addComponent("component-dm-akamai-interceptor", AkamaiInterceptorDataManager(networkWorker, application))


        reactTo(WebController.ON_WEB_READY_CHANNEL)
            .then().inside("component-id-cells-web-controller", WebController::class.java)
            .doReactionAndCleanChannel { webController: WebController, msg: String ->
                webController.navigateTo("splash", null)
            }

        // Only the "login" tag triggers showWeb, so other page loads leave the splash in place and
        // notifications stay deferred.
        reactTo(WebController.ON_PAGE_LOADED_CHANNEL)
            .then().inside(HomeActivity.ID, HomeActivity::class.java)
            .doReactionAndCleanChannel { homeActivity: HomeActivity, tag: String ->
                if ("login" == tag) {
                    homeActivity.showWeb()
                }
            }

        // Every message from the web is passed, with the current activity, to the dispatcher for
        // navigation.
        whenever("component-id-cells-web-controller")
            .doAction(WebController.ON_WEB_MESSAGE)
            .then().inside("component-id-cells-dispatcher", Dispatcher::class.java)
            .doNavigationAndCleanChannel { activity: Activity?, dispatcher: Dispatcher, data: CellsMessage ->
                dispatcher.dispatch(activity, data)
            }

        reactTo(ON_LOGIN_SUCCESS_CHANNEL)
            .then().inside(HomeActivity.ID, HomeActivity::class.java)
            .doReactionAndCleanChannel { homeActivity: HomeActivity, bundle: Bundle ->
                homeActivity.onLoginSuccess()
            }

        `when`("component-id-cells-web-activity")
            .doAction(WebViewActivity.ON_BACK)
            .then().`in`("component-id-cells-web-controller", WebController::class.java)
            .doReactionAndCleanChannel { webController: WebController, v: Void ->
                webController.sendMessageToWeb(BACK_CHANNEL, "")
            }

        `when`("component-id-cells-web-activity")
            .doAction(WebViewActivity.ON_RESUME)
            .then().`in`("component-id-cells-web-controller", WebController::class.java)
            .doReactionAndCleanChannel { webController: WebController, v: Void ->
                webController.sendMessageToWeb(RESUME_CHANNEL, "")
            }

        `when`(HomeActivity.ID)
            .doAction(HomeActivity.ON_PAUSE)
            .then().`in`("component-id-cells-web-controller", WebController::class.java)
            .doReactionAndCleanChannel { webController: WebController, v: Void ->
                webController.sendMessageToWeb(PAUSE_CHANNEL, "")
            }

        onNotificationConfigSendItToWeb()
    }

    private fun onNotificationConfigSendItToWeb() {
        // The String built by HomeActivity.manageNotification is parsed with Gson and sent as
        // JSON, so the web gets a parsed JSON value, not the raw text; text that is not valid JSON
        // makes parseString throw.
        `when`(HomeActivity.ID)
            .doAction(HomeActivity.ON_NOTIFICATION_CONFIG)
            .then().`in`("component-id-cells-web-controller", WebController::class.java)
            .doReactionAndCleanChannel { webController: WebController, data: String ->
                val json = JsonParser.parseString(data)
                webController.sendMessageToWeb(NOTIFICATION_CONFIG_CHANNEL, json)
            }

    }


}
