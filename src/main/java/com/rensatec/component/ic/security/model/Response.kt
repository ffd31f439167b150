package com.rensatec.component.ic.security.model

import com.rensatec.network.model.request.MutableNetworkRequest

/**
 * A response that asked for additional security: the request to replay and the headers the
 * replayed response keeps.
 */
class Response(val request: MutableNetworkRequest, val headers: Map<String, String>)
