package com.rensatec.ethermobilesdk.devicechecker.safetynet.model

import com.google.gson.annotations.SerializedName

/**
 * Represents the response from the attestation server with its related attributes
 *
 * @param nonce the nonce used for the attestation request
 * @param timestamp date in milliseconds specifying the time of attestation
 * @param apkPackageName application package name
 * @param apkDigestSha256 SHA-256 digest of the APK
 * @param ctsProfileMatch boolean value specifying if the software is in the CTS profile
 * @param apkCertificateDigestSha256 list of SHA-256 digests of the signing certificates
 *        used to sign the APK being evaluated
 * @param basicIntegrity boolean value indicating whether the device has passed the basic integrity test
 * @param evaluationType the profile evaluation type
 * @param attestHeader instance of {@link AttestServerHeader}
 * @param signature signature
 *
 */

data class AttestServerResponse(@SerializedName("nonce") val nonce: String,
                                @SerializedName("timestampMs") val timestamp: Long,
                                @SerializedName("apkPackageName") val apkPackageName: String,
                                @SerializedName("apkDigestSha256") val apkDigestSha256: String,
                                @SerializedName("ctsProfileMatch") val ctsProfileMatch: Boolean,
                                @SerializedName("apkCertificateDigestSha256") val apkCertificateDigestSha256: List<String>,
                                @SerializedName("basicIntegrity") val basicIntegrity: Boolean,
                                @SerializedName("evaluationType") val evaluationType: String,
                                var attestHeader: AttestServerHeader,
                                var signature: String
) {
    /** The signed part of the JWS (header.payload, as received); kept out of the JSON. */
    @Transient
    var signedContent: String = ""
}
