package com.rensatec.network.model.multipart

/**
 * The multipart subtypes, with their media type.
 */
enum class MultiPartType(val mediaType: String) {
    MIXED("multipart/mixed"),
    ALTERNATIVE("multipart/alternative"),
    DIGEST("multipart/digest"),
    PARALLEL("multipart/parallel"),
    FORM("multipart/form-data")
}
