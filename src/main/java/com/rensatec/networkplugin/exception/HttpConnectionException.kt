/*
 * An I/O failure that carries a numeric code along with its message.
 */
package com.rensatec.networkplugin.exception

import java.io.IOException

class HttpConnectionException(val code: Int, message: String?) : IOException(message)
