package com.rensatec.ethermobilesdk.devicechecker.safetynet.util

import java.security.SecureRandom

private const val NONCE_SIZE = 32

/**
 * A random nonce for one attestation request.
 */
fun generateOneTimeNonce(): ByteArray = ByteArray(NONCE_SIZE).also { SecureRandom().nextBytes(it) }
