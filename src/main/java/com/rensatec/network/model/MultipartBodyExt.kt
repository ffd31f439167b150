/*
 * Adds each given part to a multipart body, in list order.
 */
package com.rensatec.network.model

import com.rensatec.network.model.multipart.Part
import com.rensatec.network.model.request.NetworkRequestBody

fun NetworkRequestBody.MultipartBody.addParts(parts: List<Part>) {
    parts.forEach { addPart(it) }
}
