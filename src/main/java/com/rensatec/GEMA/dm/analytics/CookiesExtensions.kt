/*
 * Parses a cookie string into name-value pairs, clears all cookies, and writes back every pair
 * whose name is not listed for removal.
 */
package com.rensatec.GEMA.dm.analytics

import android.webkit.CookieManager

internal fun CookieManager.removeCookies(url: String, cookies: List<String>, finished: () -> Unit = {}) {
    val previousCookies = cookies(getCookie(url))
    // With no cookies, nothing is cleared and finished is never called.
    if (previousCookies.isEmpty()) return
    // The pairs are written back inside the removal callback, so they are set after clearing
    // completes.
    removeAllCookies {
        previousCookies
            .filterNot { it.first in cookies }
            .forEach {
                setCookie(url, fromCookie(it))
            }
        finished()
    }
}

/**
 * "a=1; b=2" gives (a,1) and (b,2). Names are trimmed, but values keep their spaces.
 */
internal fun cookies(cookieString: String?) = when {
    cookieString.isNullOrEmpty() -> listOf()
    else -> cookieString.split(";").map { toCookie(it) }
}

/**
 * A part with no "=" throws; the value is everything after the first "=".
 */
private fun toCookie(cookie: String) =
    cookie.split("=", limit = 2).let { it[0].trim() to it[1] }

internal fun fromCookie(pair: Pair<String, String>) =
    "${pair.first}=${pair.second}"
