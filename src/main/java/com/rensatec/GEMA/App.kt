package com.rensatec.GEMA

import android.app.Application
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.rensatec.GEMA.module.splash.HomeActivity
import com.rensatec.GEMA.module.splash.HomePageReaction
import com.rensatec.cellscore.app.AppLifecycle
import com.rensatec.cellscore.app.ComponentManager
import com.rensatec.cellscore.helper.Supplier
import com.rensatec.cellscore.reactor.PageReactionManager
import com.rensatec.localstorage.LocalStorage
import com.rensatec.network.NetworkWorker
import com.rensatec.network.impl.OkHttpNetworkWorker
import com.rensatec.networkplugin.NetworkPlugin
import com.rensatec.localstorage.storage.AesCipher
import com.rensatec.plugin.localstorage.LocalStoragePlugin

/**
 * The application: storage, network worker and analytics core first, then the page reactions and
 * the lifecycle that builds the web view and serves the page its plugins.
 */
class App : Application() {

    lateinit var appLifecycle: AppLifecycle

    override fun onCreate() {
        super.onCreate()
        LocalStorage.warmUp(this, AesCipher(this))
        val networkWorker = OkHttpNetworkWorker(this)
        ComponentManager.add(NetworkWorker::class.java.name, networkWorker)

        MobileCore.setApplication(this)
        Analytics.registerExtension()
        Identity.registerExtension()
        Lifecycle.registerExtension()
        Signal.registerExtension()
        MobileCore.start { }

        val reactionManager = PageReactionManager().apply {
            add(HomeActivity.ID, Supplier { HomePageReaction() })
        }
        appLifecycle = AppLifecycle.Builder()
            .app(this)
            .reactionManager(reactionManager)
            .plugins(listOf(
                LocalStoragePlugin(),
                NetworkPlugin(networkWorker)
            ))
            .create()
    }

    fun onLoginSuccess() {
    }
}
