/*
 * Wraps the SDK's RepositoryManager.clearAll so that any Throwable it throws becomes a false
 * result instead of propagating.
 */
package com.rensatec.ethermobilesdk.softtoken.manager

import android.content.Context

class RepositoryManager(private val context: Context) {

    fun eraseRepository() =
        kotlin.runCatching { com.zenbetra.vinaccess.vintoken.sdk.repository.RepositoryManager.clearAll(context) }
            .isSuccess
}
