/*
 * Runs an HTTP command supplied by a subclass and reports the outcome through the callback.
 * execute calls executeHttpCommand and sends the returned JSONObject as an event. When an
 * exception is thrown, execute maps it to an error instead. Network and SSL failures become
 * HttpErrorResponse values, with status 0 when no server status is known. JSON, cast and other
 * failures map to generic errors. compoundUrl and its String extension withParams let subclasses
 * append a JSON object's fields to a url as query parameters.
 */
package com.rensatec.networkplugin.command

import android.net.Uri

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.androidtoolkit.utils.Tracer
import com.rensatec.network.exceptions.ConnectionException
import com.rensatec.network.exceptions.NotConnectionAvailable
import com.rensatec.network.exceptions.SslConnectionException
import com.rensatec.networkplugin.command.params.RequestParams
import com.rensatec.networkplugin.command.response.HttpErrorResponse
import com.rensatec.networkplugin.exception.HttpConnectionException
import com.rensatec.networkplugin.utils.JsonUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.io.IOException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import org.json.JSONException
import org.json.JSONObject

abstract class HttpOperationCommand : AbstractCommand<RequestParams>(RequestParams::class.java, 2) {

    override fun execute(params: RequestParams, callback: CommandCallback) {
        try {
            callback.sendEvent(executeHttpCommand(params))
        } catch (ssl: SslConnectionException) {
            Tracer.e(ssl, "Ssl connection exception \n\nUrl: ${ssl.message}")
            callback.sendError(HttpErrorResponse.httpError(0, "Ssl connection exception"))
        } catch (ssl: SSLException) {
            // SSLException is a subclass of IOException, so this branch must stay above the
            // IOException catch or SSL failures would get the default error.
            Tracer.e(ssl, "Ssl connection exception \n\nUrl: ${ssl.message}")
            callback.sendError(HttpErrorResponse.httpError(0, "Ssl connection exception"))
        } catch (cnf: ConnectionException) {
            Tracer.e(cnf, "Cannot connect to server")
            // These defaults are sent when the exception carries no response: status 0 and no
            // headers or body.
            var code = 0
            var headers: String? = null
            var body: String? = null
            cnf.response?.let {
                try {
                    code = it.code
                    headers = JsonUtils.toJson(it.headers).toString()
                    // A null body text is sent as an empty string, which differs from the null
                    // sent when reading fails.
                    body = it.body.string() ?: ""
                } catch (ex: Exception) {
                    Tracer.e(ex, "Error forwarding network response")
                    // Only the body is cleared on failure, so a code or headers read before it
                    // still go out; a 500 whose body cannot be read is sent with code 500, its
                    // headers and a null body.
                    body = null
                }
            }
            callback.sendError(HttpErrorResponse.httpError(code, cnf.message, headers, body))
        } catch (cnf: com.rensatec.network.exceptions.NotConnectionAvailable) {
            Tracer.e(cnf, "Cannot connect to server")
            callback.sendError(HttpErrorResponse.httpError(0, cnf.message))
        } catch (connection: HttpConnectionException) {
            Tracer.e(connection, "Error when we were trying to connect")
            callback.sendError(HttpErrorResponse.httpError(connection.code, connection.message))
        } catch (unknownHostException: UnknownHostException) {
            // UnknownHostException extends IOException, so it must be caught before the
            // IOException branch; it reports status 0 with its message and, unlike the other
            // branches, is not traced.
            callback.sendError(HttpErrorResponse.httpError(0, unknownHostException.message))
        } catch (exception: IOException) {
            Tracer.e(exception, "Error when we were trying to connect")
            callback.sendError(Errors.ErrorDefault)
        } catch (invalidJson: JSONException) {
            Tracer.e(invalidJson, "Error while trying to create params")
            callback.sendError("Json exception")
        } catch (cast: ClassCastException) {
            Tracer.e(cast, cast.message)
            callback.sendError(Errors.ErrorMalformedParam)
        } catch (default: Exception) {
            Tracer.e(default, default.message)
            callback.sendError(Errors.ErrorDefault)
        }
    }

    @Throws(
        JSONException::class,
        IOException::class,
        HttpConnectionException::class,
        ConnectionException::class,
        NotConnectionAvailable::class
    )
    /**
     * Implementations perform the request and return the payload that execute sends as an event;
     * anything they throw is turned into an error by execute.
     */
    protected abstract fun executeHttpCommand(req: RequestParams): JSONObject

    /**
     * Only a JsonObject adds query parameters; arrays, primitives and null leave the url
     * unchanged. Primitive values are added as their text, so {"q":"a","n":5} adds q=a and n=5;
     * objects and arrays as JSON text.
     */
    protected fun compoundUrl(url: String, params: JsonElement?): String {
        var result = url

        (params as? JsonObject)?.let { paramsJson ->
            result = url.withParams(
                paramsJson.entrySet().map {
                    // toMap keeps entry order, so parameters are appended in the object's order; a
                    // JSON null member is not a primitive and adds the text null.
                    it.key to (if (it.value.isJsonPrimitive) it.value.asString else it.value.toString())
                }.toMap()
            )
        }

        return result
    }

    private fun String.withParams(queryParams: Map<String, String>): String {
        // An empty map, such as from {}, returns the url as given instead of passing it through
        // Uri.
        if (queryParams.isEmpty()) return this
        val uriBuilder = Uri.parse(this).buildUpon()
        queryParams.keys.forEach {
            uriBuilder.appendQueryParameter(it, queryParams[it])
        }
        return uriBuilder.build().toString()
    }
}
