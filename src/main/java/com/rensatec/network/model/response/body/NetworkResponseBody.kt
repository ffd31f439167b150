/*
 * Gives a response body as text, or null.
 */
package com.rensatec.network.model.response.body

interface NetworkResponseBody {
    fun string(): String?
}
