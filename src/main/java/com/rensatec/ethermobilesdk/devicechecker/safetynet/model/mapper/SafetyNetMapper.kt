/*
 * Turns SafetyNet responses and status codes into the app's models and messages.
 */
package com.rensatec.ethermobilesdk.devicechecker.safetynet.model.mapper

import android.util.Base64
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.gson.Gson
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.AttestServerHeader
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.AttestServerResponse
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.HarmfulResponse

fun mapSafetyNerStatusCodeToStatusMessage(statusCode: Int): String =
    CommonStatusCodes.getStatusCodeString(statusCode)

/**
 * Reads the JWS verdict (header.payload.signature, each Base64url).
 */
fun SafetyNetApi.AttestationResponse.toModel(): AttestServerResponse {
    // Each part is Base64url-decoded separately, so the split must happen before decoding.
    val parts = jwsResult.split(".")
    val gson = Gson()
    // The payload becomes the response. The header, the raw signature and the signed text are then
    // filled in on it.
    return gson.fromJson(decode(parts[1]), AttestServerResponse::class.java).apply {
        attestHeader = gson.fromJson(decode(parts[0]), AttestServerHeader::class.java)
        signature = parts[2]
        // The header and payload are kept exactly as received, because those are the bytes the
        // signature covers and Verifier checks.
        signedContent = parts[0] + "." + parts[1]
    }
}

fun SafetyNetApi.HarmfulAppsResponse.toModel(): HarmfulResponse =
    HarmfulResponse(lastScanTimeMs, harmfulAppsList.map {
        // The raw SHA-256 bytes are re-encoded as Base64 with NO_WRAP; a null digest stays null.
        HarmfulResponse.HarmfulApp(it.apkPackageName, it.apkSha256?.let { sha -> Base64.encodeToString(sha, Base64.NO_WRAP) }, it.apkCategory)
    })

/**
 * Decoding uses the URL_SAFE alphabet, and the bytes are then read as UTF-8 JSON text.
 */
private fun decode(part: String) = String(Base64.decode(part, Base64.URL_SAFE), Charsets.UTF_8)
