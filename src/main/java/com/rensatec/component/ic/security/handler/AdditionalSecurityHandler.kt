package com.rensatec.component.ic.security.handler

import com.rensatec.component.ic.security.model.Response

/**
 * Puts the security answer on the request of [Response] before it is replayed.
 */
interface AdditionalSecurityHandler {
    fun duplicateRequest(headers: Map<String, String>, response: Response)

    fun duplicateRequest(securityType: String?, securityCode: String?, response: Response)
}
