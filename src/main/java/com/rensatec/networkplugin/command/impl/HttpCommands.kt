/*
 * One command for each HTTP method. Each maps the page's request params onto a request, runs it
 * synchronously through the worker and turns the response into the page's event JSON.
 */
package com.rensatec.networkplugin.command.impl

import com.rensatec.network.NetworkWorker
import com.rensatec.network.constant.Method
import com.rensatec.networkplugin.command.HttpOperationCommand
import com.rensatec.networkplugin.command.contentTypeOf
import com.rensatec.networkplugin.command.params.RequestParams
import com.rensatec.networkplugin.command.request.NonMultipartRequestInit
import com.rensatec.networkplugin.command.toEvent
import org.json.JSONObject

/**
 * GET with the params added to the url as its query.
 */
class GetCommand(private val worker: NetworkWorker) : HttpOperationCommand() {
    /**
     * Builds the request in place with the lambda form of execute.
     */
    override fun executeHttpCommand(req: RequestParams): JSONObject = worker.execute {
        method = Method.GET
        url = compoundUrl(req.url, req.params)
        // A null headers map becomes an empty one, so no headers are sent.
        headers = req.headers ?: emptyMap()
    }.toEvent()
}

/**
 * POST or PUT of the params, form-encoded or as JSON text after the request's Content-Type.
 */
class BodyCommand(private val worker: NetworkWorker, private val method: Method) : HttpOperationCommand() {
    /**
     * The Content-Type found by contentTypeOf decides the body encoding; without one, the body is
     * sent as JSON.
     */
    override fun executeHttpCommand(req: RequestParams): JSONObject =
            worker.execute(NonMultipartRequestInit(method, req, contentTypeOf(req.headers))).toEvent()
}

class DeleteCommand(private val worker: NetworkWorker) : HttpOperationCommand() {
    /**
     * How a DELETE body is built is left to DeleteRequestInit, and for PATCH to PatchRequestInit.
     */
    override fun executeHttpCommand(req: RequestParams): JSONObject =
            worker.execute(DeleteRequestInit(req)).toEvent()
}

class PatchCommand(private val worker: NetworkWorker) : HttpOperationCommand() {
    override fun executeHttpCommand(req: RequestParams): JSONObject =
            worker.execute(PatchRequestInit(req)).toEvent()
}
