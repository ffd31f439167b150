/*
 * Sets up the process once in onCreate: encrypted local storage, one OkHttp network worker, the
 * analytics extensions, Firebase and push, and then the plugins the web page calls, all wired into
 * an AppLifecycle. The network worker is put in ComponentManager and also handed to NetworkPlugin,
 * so both use the same instance. The inactivity watcher is built lazily, on the first
 * onLoginSuccess, so it reads the web view's URL as it is at that moment.
 */
package com.rensatec.GEMA

import android.app.Application
import android.webkit.CookieManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.rensatec.GEMA.dm.analytics.AnalyticsAppLifecycle
import com.rensatec.GEMA.dm.analytics.CleanCookiesUseCase
import com.rensatec.GEMA.dm.analytics.CookiesProvider
import com.rensatec.GEMA.module.splash.HomeActivity
import com.rensatec.GEMA.module.splash.HomePageReaction
import com.google.firebase.FirebaseApp
import com.rensatec.cellscore.app.AppLifecycle
import com.rensatec.cellscore.app.ComponentManager
import com.rensatec.cellscore.helper.Supplier
import com.rensatec.cellscore.reactor.PageReactionManager
import com.rensatec.cellscore.web.WebController
import com.rensatec.localstorage.LocalStorage
import com.rensatec.network.NetworkWorker
import com.rensatec.network.impl.OkHttpNetworkWorker
import java.util.concurrent.TimeUnit
import com.rensatec.networkplugin.NetworkPlugin
import com.rensatec.ethermobilesdk.devicechecker.DeviceChecker
import com.rensatec.ethermobilesdk.devicecheckerplugin.DeviceCheckerPlugin
import com.rensatec.ethermobilesdk.deviceinfo.plugin.DeviceInfoPlugin
import com.rensatec.plugin.push.PushPlugin
import com.rensatec.ethermobilesdk.softtoken.plugin.SoftTokenPlugin
import com.rensatec.ethermobilesdk.softtoken.plugin.injector.SoftTokenPluginInjector
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException
import com.rensatec.ethermobilesdk.deviceuid.UIDApi
import com.rensatec.ethermobilesdk.deviceuid.UIDApiConfig
import com.rensatec.ethermobilesdk.deviceuidplugin.DeviceUIDPlugin
import com.rensatec.plugin.geolocation.GeolocationPlugin
import com.rensatec.plugin.media.capture.MediaCapturePlugin
import com.rensatec.push.PushManager
import com.rensatec.push.salesforce.SalesforceConfig
import com.rensatec.push.salesforce.SalesforcePushHandler
import com.rensatec.localstorage.storage.AesCipher
import com.rensatec.plugin.localstorage.LocalStoragePlugin
import com.rensatec.securesharing.plugin.SecureSharingPlugin
import com.rensatec.securesharing.plugin.di.SecureSharingInjection

/**
 * The application: storage, network worker and analytics core first, then the page reactions and
 * the lifecycle that builds the web view and serves the page its plugins.
 */
class App : Application() {

    lateinit var appLifecycle: AppLifecycle

    override fun onCreate() {
        super.onCreate()
        // Runs before anything else here, so storage is prepared before any plugin is created.
        LocalStorage.warmUp(this, AesCipher(this))
        val networkWorker = OkHttpNetworkWorker(this)
        // Registered under the interface's class name, which is the key other components look it
        // up by; the same instance goes to NetworkPlugin below.
        ComponentManager.add(NetworkWorker::class.java.name, networkWorker)

        MobileCore.setApplication(this)
        Analytics.registerExtension()
        Identity.registerExtension()
        Lifecycle.registerExtension()
        Signal.registerExtension()
        // The extensions are registered before MobileCore.start, and the empty callback ignores
        // the start result.
        MobileCore.start { }

        FirebaseApp.initializeApp(this)
        // The three Salesforce values come from string resources, and the same NOTIFICATION_ICON
        // is given to the handler and to PushManager.
        val salesforce = SalesforceConfig(getString(R.string.sfmc_app_id), getString(R.string.sfmc_access_token),
            getString(R.string.sfmc_server_url))
        val pushManager = PushManager(this, listOf(SalesforcePushHandler(this, salesforce, NOTIFICATION_ICON)),
            NOTIFICATION_ICON)

        // A token SDK that refuses its settings leaves the plugin without a client: its commands answer 18900.
        val softTokenClient = try {
            SoftTokenPluginInjector.createClient(this, R.xml.softtoken_properties)
        } catch (e: InitializationException) {
            null
        }

        val reactionManager = PageReactionManager().apply {
            // The supplier builds a new HomePageReaction each time it is called for the home
            // screen's ID.
            add(HomeActivity.ID, Supplier { HomePageReaction() })
        }
        // appLifecycle is lateinit and assigned only here at the end of onCreate, so reading it
        // earlier throws UninitializedPropertyAccessException.
        appLifecycle = AppLifecycle.Builder()
            .app(this)
            .reactionManager(reactionManager)
            .plugins(listOf(
                LocalStoragePlugin(),
                NetworkPlugin(networkWorker),
                PushPlugin(pushManager),
                DeviceCheckerPlugin(DeviceChecker(this)),
                DeviceInfoPlugin(),
                DeviceUIDPlugin(UIDApi(UIDApiConfig(share = true)).createClient(this)),
                GeolocationPlugin(),
                MediaCapturePlugin(),
                SoftTokenPlugin(softTokenClient),
                SecureSharingPlugin(SecureSharingInjection.createClient(this))
            ))
            .create()
    }

    /**
     * Built on first access. The cookie URL falls back to an empty string when no WebController is
     * registered or it has no web view, and later calls reuse this same observer.
     */
    private val inactivityTimeout by lazy {
        val webController = ComponentManager.get(WebController.ID) as WebController?
        val cookies = CookiesProvider(CookieManager.getInstance(), webController?.webView?.url.orEmpty(),
            resources.getStringArray(R.array.inactivity_cookies).toList())
        // The resource holds whole minutes, so a value of 5 becomes the pair 5L to MINUTES; the
        // cookie cleaner is handed in as the foreground action.
        AnalyticsAppLifecycle(resources.getInteger(R.integer.inactivity_timeout_minutes).toLong() to TimeUnit.MINUTES,
            onForeground = CleanCookiesUseCase(cookies, webController))
    }

    /**
     * After login, a return from background past the inactivity timeout clears the session cookies and
     * tells the page.
     */
    fun onLoginSuccess() {
        // Every call passes the same lazy instance, and LifecycleRegistry ignores an observer that
        // is already added, so repeated logins keep one watcher.
        ProcessLifecycleOwner.get().lifecycle.addObserver(inactivityTimeout)
    }

    companion object {
        /**
         * A platform drawable, given to both the Salesforce handler and PushManager.
         */
        private const val NOTIFICATION_ICON = android.R.drawable.stat_notify_chat
    }
}
