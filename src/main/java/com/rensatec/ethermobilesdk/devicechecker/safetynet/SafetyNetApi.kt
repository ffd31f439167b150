/*
 * Runs Google SafetyNet calls (attestation, the harmful-app list, and enabling or querying Verify
 * Apps) as suspend functions on the IO dispatcher, and returns SafetyNetResult values instead of
 * throwing. Each public method checks for Play Services first, then awaits the client Task and
 * maps the result to a model. Any failure goes through manageException. attest also gives its
 * nonce to Verifier along with the mapped response.
 */
package com.rensatec.ethermobilesdk.devicechecker.safetynet

import android.content.Context
import com.rensatec.ethermobilesdk.devicechecker.exception.DeviceCheckerException
import com.rensatec.ethermobilesdk.devicechecker.extension.apiKeyOrException
import com.rensatec.ethermobilesdk.devicechecker.extension.isGooglePlayServicesAvailable
import com.rensatec.ethermobilesdk.devicechecker.extension.safetyNetClient
import com.rensatec.ethermobilesdk.devicechecker.extension.throwError
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.AttestResponse
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.ErrorType
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.HarmfulResponse
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.SafetyNetResult
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.mapper.mapSafetyNerStatusCodeToStatusMessage
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.mapper.toModel
import com.rensatec.ethermobilesdk.devicechecker.safetynet.util.generateOneTimeNonce
import com.rensatec.ethermobilesdk.devicechecker.safetynet.verifier.Verifier
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

/**
 * apiKey is mutable and only attest reads it, at call time, so a new value applies to later
 * attestations.
 */
class SafetyNetApi (
    private val context: Context,
    var apiKey: String?
) {

    /**
     * When the caller omits the nonce, a fresh one is made per call. The same array goes to the
     * client and to Verifier, so both see the bytes that were actually sent.
     */
    suspend fun attest(
        nonce: ByteArray = generateOneTimeNonce()
    ): SafetyNetResult<AttestResponse> =
        withContext(Dispatchers.IO) {
            // Any Throwable raised in this block, including from checkGooglePlayServices or
            // Verifier, becomes a SafetyNetResult.Error rather than escaping the coroutine.
            try {

                // This runs before the client is built, so a device without Play Services gets an
                // error result and the SafetyNet client is never called.
                checkGooglePlayServices()

                val safetyNetResponse = context.safetyNetClient()
                    .attest(nonce, apiKey.apiKeyOrException())
                    .await()
                    .toModel()

                // Verifier gets the context, the mapped response and the original nonce. Its
                // result is packed with the response into AttestResponse.
                val safetyNetVerification = Verifier(
                    context,
                    safetyNetResponse,
                    nonce
                ).verify()

                SafetyNetResult.Success(
                    AttestResponse(
                        safetyNetResponse,
                        safetyNetVerification
                    )
                )
            } catch (ex: Throwable) {
                manageException(ex)
            }
        }

    suspend fun harmfulApps(): SafetyNetResult<HarmfulResponse> =
        withContext(Dispatchers.IO) {
            try {

                checkGooglePlayServices()

                SafetyNetResult.Success(
                    context.safetyNetClient()
                        .listHarmfulApps()
                        .await()
                        .toModel()
                )

            } catch (ex: Throwable) {
                manageException(ex)
            }
        }

    suspend fun enableVerifyApps(): SafetyNetResult<Boolean> =
        withContext(Dispatchers.IO) {
            try {

                checkGooglePlayServices()

                // This returns the isVerifyAppsEnabled flag that the enable task reports once it
                // completes.
                SafetyNetResult.Success(
                    context.safetyNetClient()
                        .enableVerifyApps()
                        .await()
                        .isVerifyAppsEnabled
                )
            } catch (ex: Throwable) {
                manageException(ex)
            }
        }

    suspend fun isVerifyAppsEnabled(): SafetyNetResult<Boolean> =
        withContext(Dispatchers.IO) {
            try {

                checkGooglePlayServices()

                SafetyNetResult.Success(
                    context.safetyNetClient()
                        .isVerifyAppsEnabled()
                        .await()
                        .isVerifyAppsEnabled
                )
            } catch (ex: Throwable) {
                manageException(ex)
            }
        }

    /**
     * It is called inside each public method's try block, so whatever throwError raises is turned
     * into a result by manageException.
     */
    internal fun checkGooglePlayServices() {
        if (!context.isGooglePlayServicesAvailable()) {
            throwError(ErrorType.GooglePlayServicesNotAvailable())
        }
    }

    /**
     * Generic in T because Error holds no value, so one mapper serves every result type. An
     * ApiException with statusCode 7 becomes GoogleSafetyNetError(code = 7, message = the mapped
     * text). A DeviceCheckerException is rewrapped with its error. Anything else becomes
     * UnknownError with the throwable's message, which may be null.
     */
    internal fun <T> manageException(ex: Throwable): SafetyNetResult.Error<T> {
        return when (ex) {
            is ApiException -> SafetyNetResult.Error(
                DeviceCheckerException(
                    ErrorType.GoogleSafetyNetError(
                        code = ex.statusCode,
                        message = mapSafetyNerStatusCodeToStatusMessage(ex.statusCode)
                    )
                )
            )
            is DeviceCheckerException -> SafetyNetResult.Error(DeviceCheckerException(ex.error))
            else -> SafetyNetResult.Error(DeviceCheckerException(ErrorType.UnknownError(ex.message)))
        }
    }
}
