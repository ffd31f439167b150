package com.rensatec.component.ic.security.interceptor

import com.rensatec.component.ic.security.handler.AdditionalSecurityHandler
import com.rensatec.component.ic.security.model.Response
import com.rensatec.component.ic.security.model.SecurityRequestCancelException
import com.rensatec.component.ic.security.utils.SecurityVerification
import com.rensatec.network.interceptor.NetworkInterceptor
import com.rensatec.network.model.request.MutableNetworkRequest
import com.rensatec.network.model.response.MutableNetworkResponse

import java.util.concurrent.Semaphore

import javax.net.ssl.SSLSession

/**
 * Interceptor which analyze the unauthorized requests.
 *
 * It pauses the process when a request is detected.
 * After a method is invoked to decide if the process must continue or not
 * and handles some requests enqueueing logic if is needed.
 */
abstract class SecurityInterceptor(
        var whiteList: List<String>,
        val listener: (SecurityVerification) -> Unit
): NetworkInterceptor {

    var cancelOperation = false
    protected var handler: AdditionalSecurityHandler? = null
    var securityCode: String? = null
    var securityType: String? = null
    /**
     * Starts with no permits, so additionalSecurityNeeded blocks until unlock releases one; each
     * unlock lets exactly one waiting request through.
     */
    val available = Semaphore(0)

    var headers: Map<String, String> = emptyMap()

    override fun onRequest(request: MutableNetworkRequest) {
    }

    override fun onResponse(response: MutableNetworkResponse) {
    }

    override fun verifyConnection(host: String, sslSession: SSLSession)
            = super.verifyConnection(host, sslSession)

    /**
     * This method is called when an additional security is started.
     *
     * It waits until [unlock] is called and then decides if we must continue with the operation
     * or stop the execution by throwing a [SecurityRequestCancelException].
     *
     * @param response represents the response of the request.
     * @param networkResponse represents the network response which is replayed with the duplicated request.
     */
    @Throws(InterruptedException::class)
    open fun additionalSecurityNeeded(response: Response, networkResponse: MutableNetworkResponse) {
        // Blocks the calling thread, so this must never run on the main thread; interruption
        // surfaces as InterruptedException.
        available.acquire()
        // The flag is reset before throwing so the next security challenge does not inherit the
        // cancellation.
        if (cancelOperation) {
            cancelOperation = false
            throw SecurityRequestCancelException()
        }
        // The duplicate is built before the response is replayed, since the replay uses
        // response.request.
        duplicateRequest(response)
        networkResponse.apply {
            setHeaders(response.headers)
            discardAndReplay(response.request)
        }
        // Cleared after each replay so a later challenge cannot reuse a stale code; headers are
        // not cleared here.
        securityCode = null
        securityType = null
    }

    private fun duplicateRequest(response: Response) {
        // Header-based security takes precedence over the type and code pair whenever any header
        // has been set.
        if (headers.isNotEmpty()) {
            handler?.duplicateRequest(headers, response)
        } else {
            handler?.duplicateRequest(securityType, securityCode, response)
        }
    }

    fun setSecurity(securityType: String, securityCode: String) {
        this.securityType = securityType
        this.securityCode = securityCode
    }

    fun setHeadersSecurity(headers: Map<String, String>) {
        this.headers = headers
    }

    internal fun setCancelOperation(cancelOperation: Boolean) {
        this.cancelOperation = cancelOperation
    }

    fun unlock() {
        available.release()
    }

    fun isUrlWhiteListed(url: String) : Boolean {
        // An empty list lets every URL through; otherwise a URL matches if any entry, read as a
        // regex, is found anywhere in it.
        if (whiteList.isEmpty()) return true
        whiteList.forEach {
            if (Regex(it).containsMatchIn(url)) return true
        }
        return false
    }
}
