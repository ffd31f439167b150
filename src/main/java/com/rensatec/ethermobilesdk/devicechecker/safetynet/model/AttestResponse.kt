package com.rensatec.ethermobilesdk.devicechecker.safetynet.model

/**
 * Represents the response received after invoking the attestation API
 *
 * @param response instance of {@link AttestServerResponse}
 * @param localVerification result of the local verification containing local checks status
 */

data class AttestResponse(val response: AttestServerResponse,
                          val localVerification: AttestVerification)
