package com.rensatec.cellscore.web.activity

import com.rensatec.GEMA.module.splash.WebViewAppCompatActivity

/**
 * The default native container of a web route; the app's WebViewAppCompatActivity with its
 * actions.
 */
open class WebViewActivity : WebViewAppCompatActivity() {
    companion object {
        @JvmField
        val ON_RESUME = WebViewAppCompatActivity.ON_RESUME

        @JvmField
        val ON_BACK = WebViewAppCompatActivity.ON_BACK
    }
}
