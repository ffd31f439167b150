package com.rensatec.network.model.response.body.impl

import com.rensatec.network.model.response.body.NetworkResponseBody
import okhttp3.ResponseBody

/**
 * The body is read once, on the first string() call, and the OkHttp body closed.
 */
class OkHttpBody(private val body: ResponseBody?) : NetworkResponseBody {

    private val content: String? by lazy { body?.use { it.string() } }

    override fun string(): String? = content
}
