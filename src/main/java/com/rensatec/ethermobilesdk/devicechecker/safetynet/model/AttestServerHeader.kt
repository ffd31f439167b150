package com.rensatec.ethermobilesdk.devicechecker.safetynet.model

import com.google.gson.annotations.SerializedName

/**
 * Represents the alg and X509 certificate chain sent by the server
 * within the Attestation verdict.
 *
 * @param algorithm signature algorithm
 * @param x509Certificates X509 certificate chain
 */

data class AttestServerHeader(@SerializedName("alg") val algorithm: String,
                              @SerializedName("x5c") val x509Certificates: List<String>)
