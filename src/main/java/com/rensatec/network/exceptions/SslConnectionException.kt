/*
 * A connection failure whose message starts with the request url; it carries no response.
 */
package com.rensatec.network.exceptions

class SslConnectionException(url: String, message: String?) : ConnectionException("$url: $message")
