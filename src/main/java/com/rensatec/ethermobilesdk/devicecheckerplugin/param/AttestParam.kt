/*
 * Gson-serialized request holding a nonce; its inherited apiKey starts as null.
 */
package com.rensatec.ethermobilesdk.devicecheckerplugin.param

import com.google.gson.annotations.SerializedName

data class AttestParam(
    @SerializedName("nonce") var nonce: String? = null
): SafetyNetApiKeyParams(null)
