package com.rensatec.GEMA.dm.analytics

import android.webkit.CookieManager

/**
 * Bundles a cookie manager, a target URL and the names of the cookies to remove.
 */
data class CookiesProvider(
    val cookieManager: CookieManager,
    val url: String,
    val cookiesToDelete: List<String>
)
