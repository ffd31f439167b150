package com.rensatec.ethermobilesdk.devicechecker.safetynet.model

/**
 * Represents the result of the local validation of the Attestation verdict
 *
 * @param isValidDomain specifies whether the domain is valid
 * @param isValidNonce specifies whether the nonce used is valid
 * @param isValidResponseTime specifies whether the response time is valid
 * @param isValidApkSignature specifies whether the certificate sent matched the expected one
 * @param isValidApkDigest specifies whether the APK digest sent matched the expected one
 */

data class AttestVerification(val isValidDomain: Boolean,
                              val isValidNonce: Boolean,
                              val isValidResponseTime: Boolean,
                              val isValidApkSignature: Boolean,
                              val isValidApkDigest: Boolean)
