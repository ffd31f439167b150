/*
 * Read view of a multipart body: its subtype and its parts.
 */
package com.rensatec.network.model.multipart

interface NetworkMultiPartBody {
    val type: MultiPartType
    val parts: List<Part>
}
