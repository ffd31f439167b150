/*
 * Deletes the configured cookies for the provider's URL, then sends an empty message to the web
 * controller, if one is present.
 */
package com.rensatec.GEMA.dm.analytics

import com.rensatec.cellscore.web.WebController

class CleanCookiesUseCase(
    private val cookiesProvider: CookiesProvider,
    private val webController: WebController?
) : UseCase<Unit> {

    /**
     * The callback runs only if cookies existed for the URL. With none, no message is sent.
     */
    override fun execute() = cookiesProvider.cookieManager.removeCookies(
        cookiesProvider.url, cookiesProvider.cookiesToDelete) { webController?.sendMessageToWeb(CHANNEL, "") }

    companion object {
        private const val CHANNEL = "global_native_inactivity_timeout"
    }
}
