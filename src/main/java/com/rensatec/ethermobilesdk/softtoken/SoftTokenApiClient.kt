package com.rensatec.ethermobilesdk.softtoken

import android.content.Context

import com.rensatec.ethermobilesdk.ethercore.EtherClient
import com.rensatec.ethermobilesdk.softtoken.exception.clientNotAvailable
import com.rensatec.ethermobilesdk.softtoken.result.SoftTokenOperationResult
import com.rensatec.ethermobilesdk.softtoken.result.VTRemainingTime
import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDK
import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDKFactory
import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum
import com.zenbetra.vinaccess.vintoken.sdk.properties.AndroidVTProperties
import com.zenbetra.vinaccess.vintoken.sdk.repository.impl.SharedRepository
import com.zenbetra.vinaccess.vintoken.sdk.result.VTArray
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp
import com.zenbetra.vinaccess.vintoken.sdk.result.VTParam
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC
import com.zenbetra.vinaccess.vintoken.sdk.result.VTReport
import com.zenbetra.vinaccess.vintoken.sdk.result.VTReturnCode
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType

/**
 * Abstracts the main tokens management interactions
 *
 * This client must be initialized before use. Any attempt to execute SoftToken API calls without
 * having call [init] or [initWithRepository] will always result in an error state.
 *
 * @see VinTokenSDK
 */
object SoftTokenApiClient : EtherClient {

    /**
     * Main softtoken SDK reference
     */
    private lateinit var mVinTokenSDK: VinTokenSDK

    /**
     * Shared repository reference
     */
    private lateinit var mRepository: SharedRepository

    /**
     * Initializes the API client with no sharable repository. Once got the instance, it is recommended
     * to call [getAppReport] to see the configuration of the softtoken SDK being used.
     *
     * @param context Application context
     * @param config API startup configuration
     *
     * @see AndroidVTProperties
     */
    internal fun init(context: Context, config: SoftTokenApiConfig) {
        // isLoaded only reports whether mVinTokenSDK was ever assigned, so calling init again
        // replaces the instance used by every later call.
        mVinTokenSDK = VinTokenSDKFactory.getInstance(
            AndroidVTProperties(config.initFileReference, context),
            context
        )
    }

    /**
     * Initializes the API client with a sharable repository. Once got the instance, it is recommended
     * to call [getAppReport] to see the configuration of the softtoken SDK being used.
     *
     * @param context Application context
     * @param config API startup configuration
     *
     * @see AndroidVTProperties
     */
    internal fun initWithRepository(context: Context, config: SoftTokenApiConfig) {
        // The repository is created before the SDK instance and kept so it can be passed to the
        // factory. mRepository stays uninitialised when only init is used.
        mRepository = SharedRepository(context)
        // Calling this after init, or the other way round, replaces the active SDK instance.
        mVinTokenSDK = VinTokenSDKFactory.getInstance(
            AndroidVTProperties(config.initFileReference, context),
            context, mRepository
        )
    }

    /** @return Is the current client instance is ready for use? */
    val isLoaded: Boolean get() = ::mVinTokenSDK.isInitialized

    /**
     * Gets the softtoken SDK configuration
     *
     * @param longLines Response report max number of lines per row
     * @return Current softtoken SDK instance configuration, or an error response if client wasn't
     * initialized
     */
    fun getAppReport(longLines: Int): SoftTokenOperationResult<VTReport> {
        // longLines is passed through unchanged; a not-loaded client gets a report with a null
        // body.
        return execute(
            block = { mVinTokenSDK.getAppReport(longLines) },
            error = {
                VTReport(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Gets the registered tokens handled by this application that match the input [type]. If no
     * [type] is specified, then all tokens will be recovered.
     *
     * @param type Token type filter. If it is `null`, all tokens are included in the response
     * @return An array of tokens, or an error response if client wasn't initialized
     *
     * @see TokenType
     */
    fun getTokenList(type: TokenType? = null): SoftTokenOperationResult<VTArray> {
        // A null type is passed straight to listTokens, which the docs describe as listing all
        // tokens.
        return execute(
            block = { mVinTokenSDK.listTokens(type) },
            error = {
                VTArray(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Gets a single token with deep information
     *
     * @param refToken Token reference
     * @return Token result, or an error response if client wasn't initialized
     */
    fun getToken(refToken: String): SoftTokenOperationResult<VTToken> {
        return execute(
            block = { mVinTokenSDK.getToken(refToken) },
            error = {
                VTToken(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Removes a token from the internal registry
     *
     * @param refToken Token reference
     * @return Returncode information, or an error response if client wasn't initialized
     */
    fun deleteToken(refToken: String): SoftTokenOperationResult<VTRC> {
        // Unlike deleteTokens, this deletes a single reference and goes through execute.
        return execute(
            block = { mVinTokenSDK.deleteToken(refToken) },
            error = {
                VTRC(
                    clientNotAvailable.message,
                    clientNotAvailable
                )
            }
        )
    }


    /**
     * Removes all tokens from the internal registry, or only those whose last serial segment
     * starts with [authPrefixFilter] when it is given
     *
     * @param authPrefixFilter Prefix filter applied to the last `-` separated part of the token serial
     * @return Returncode information, or an error response if client wasn't initialized
     */
    fun deleteTokens(authPrefixFilter: String?=null): SoftTokenOperationResult<VTRC>  {
            return if(!isLoaded){
                // Checked directly instead of through execute, because the listing and the
                // per-token deletes below all need a loaded SDK.
                SoftTokenOperationResult.Error(
                        VTRC(
                                clientNotAvailable.message,
                                clientNotAvailable
                        )
                )
            }else {
                // Starts as a success code, so an empty list, or a filter that matches nothing,
                // still ends in Success with "No tokens deleted".
                var returnCodeResult = VTRC(0, "No tokens deleted")
                // With a filter, a token is kept only if the text after its last "-" starts with
                // authPrefixFilter; a serial with no "-" is matched as a whole. With no filter
                // every token is deleted.
                for (token in mVinTokenSDK.listTokens(null).filter { if (authPrefixFilter!= null)
                    it.serial.split("-").lastOrNull()?.startsWith(authPrefixFilter) ?: false else
                    true }) {
                    // The serial comes from the listed token itself, so only tokens that are in
                    // the current list are deleted.
                    val deleteTokenResult = mVinTokenSDK.deleteToken(token?.serial)
                    returnCodeResult = if (!deleteTokenResult.isOk) {
                        // This return leaves deleteTokens itself, not only the assignment. The
                        // first failed delete stops the loop, so tokens deleted before it stay
                        // deleted and later ones are never tried.
                        return SoftTokenOperationResult.Error(
                                VTRC(
                                        100,
                                        "An error occurred trying to delete tokens"
                                )
                        )
                    } else {
                        VTRC(0, "All tokens erased successfully")
                    }
                }
                // The loop only ever stores rc 0 values, since a failure returns early, so this
                // check only guards a changed loop body.
                if (returnCodeResult.rc != 0) {
                    SoftTokenOperationResult.Error(returnCodeResult)
                } else {
                    SoftTokenOperationResult.Success(returnCodeResult)
                }
            }
    }

    /**
     * Set the description to a token
     *
     * @param refToken Token reference
     * @param name Token name alias
     * @return Updated token data, or an error response if client wasn't initialized
     */
    fun setTokenDescription(refToken: String, name: String): SoftTokenOperationResult<VTToken> {
        // The SDK result already holds the updated token, so no second read is made.
        return execute(
            block = { mVinTokenSDK.setTokenDesc(refToken, name) },
            error = {
                VTToken(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Registers a new token in the softtoken SDK
     *
     * @param authCode Authorization code used to register the token
     * @param pin Password PIN used to protect the token
     * @return Registered token data, or an error response if client wasn't initialized
     */
    fun registerToken(authCode: String, pin: String?): SoftTokenOperationResult<VTToken> {
        // A null pin is passed through as given.
        return execute(
            block = { mVinTokenSDK.registerToken(authCode, pin) },
            error = {
                VTToken(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Registers a new token in the softtoken SDK
     *
     * @param authCode Authorization code used to register the token
     * @param pin Password PIN used to protect the token
     * @param requestAppData Extra data to be used during registration
     * @return Registered token data, or an error response if client wasn't initialized
     */
    fun registerToken(
        authCode: String,
        pin: String?,
        requestAppData: String?
    ): SoftTokenOperationResult<VTToken> {
        return execute(
            block = { mVinTokenSDK.registerToken(authCode, pin, requestAppData) },
            error = {
                VTToken(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Registers a new token in the softtoken SDK
     *
     * @param authCode Authorization code used to register the token
     * @param pin Password PIN used to protect the token
     * @param deviceId Device id where the app is running
     * @param serial Operating system serial number
     * @param map Extra data to be used during registration stored in a map
     * @param requestAppData Extra data to be used during registration
     * @return Registered token data, or an error response if client wasn't initialized
     */
    fun registerToken(
        authCode: String,
        pin: String?,
        deviceId: String?,
        serial: String?,
        map: Map<Any, Any>?,
        requestAppData: String?
    ): SoftTokenOperationResult<VTToken> {
        // The nullable arguments are forwarded as is to the six-argument SDK overload.
        return execute(
            block = {
                mVinTokenSDK.registerToken(
                    authCode,
                    pin,
                    deviceId,
                    serial,
                    map,
                    requestAppData
                )
            },
            error = {
                VTToken(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Registers a new token in the softtoken SDK from a URI
     *
     * @param uri Structured URI with token data
     * @param pin Password PIN used to protect the token
     * @return Registered token data, or an error response if client wasn't initialized
     */
    fun registerTokenWithUri(uri: String, pin: String?): SoftTokenOperationResult<VTToken> {
        // The pin is passed along with the URI; the URI is parsed by the SDK.
        return execute(
            block = { mVinTokenSDK.registerTokenByUri(uri, pin) },
            error = {
                VTToken(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Gets a new signed OTP
     *
     * @param refToken Token reference
     * @param pin Token PIN access
     * @param challenge Challenge string used to sign the token
     * @return Generated OTP token box, or an error response if client wasn't initialized
     */
    fun generateOTP(
        refToken: String,
        pin: String?,
        challenge: String?,
        tokenType: TokenType? = null
    ): SoftTokenOperationResult<VTOtp> {
        // Kept out of execute so that the two genOtp overloads can be tried in order above.
        if (!isLoaded) {
            return SoftTokenOperationResult.Error(
                VTOtp(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            )
        }
        // With a tokenType, the typed call is tried first and the call without a type is only a
        // fallback when it returns null. Without a tokenType, the typed overload is called with
        // null.
        val otp =
            (if (tokenType != null)
                (mVinTokenSDK.genOtp(refToken, pin, challenge, tokenType)
                    ?: mVinTokenSDK.genOtp(refToken, pin, challenge))
            else mVinTokenSDK.genOtp(refToken, pin, challenge, tokenType))
        return if (otp != null && otp.isOk) {
            SoftTokenOperationResult.Success(otp)
        } else {
            // otp may be null here, so the Error can carry null instead of a clientNotAvailable
            // report, unlike the calls that go through execute.
            SoftTokenOperationResult.Error(otp)
        }
    }

    /**
     * Gets the next signed OTP
     *
     * @param refToken Token reference
     * @param pin Token PIN access
     * @param challenge Challenge string used to sign the token
     * @return Generated OTP token box, or an error response if client wasn't initialized
     */
    fun generateNextOTP(
        refToken: String,
        pin: String?,
        challenge: String?,
        type: TokenType?
    ): SoftTokenOperationResult<VTOtp> {
        // Here the type is always passed, even when it is null, and there is no untyped fallback
        // like the one in generateOTP.
        return execute(
            block = { mVinTokenSDK.genNextOtp(refToken, pin, challenge, type) },
            error = {
                VTOtp(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Receive precision statistics for TOTP type Token
     *
     * @param refToken Token reference
     * @return The remaining time in seconds to generate an OTP with the current challenge,
     * or an error response if client wasn't initialized
     */
    fun getRemainingTime(
        refToken: String,
        tokenType: TokenType? = null
        ): SoftTokenOperationResult<VTRemainingTime> {
        // -1 is the time reported when the client is not loaded.
        return if (!isLoaded) {
            SoftTokenOperationResult.Error(
                VTRemainingTime(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), -1
                )
            )
        } else {
            // Remaining time is read from the SDK utilities, not from the SDK itself. Any of a
            // missing utils object, utils that are not ok, or a null time falls through to the
            // Error below.
            val utils = mVinTokenSDK.vinTokenSDKUtils
            (if (utils?.isOk == true) utils.getRemainingTime(refToken, tokenType)?.toInt()?.run {
                SoftTokenOperationResult.Success(
                    VTRemainingTime(
                        VTRC(
                            0,
                            "Remaining time value $this"
                        ),
                        this
                    )
                )
            }
            else null)?.let { return it }
            // Reached only when no Success was returned above; the -1 marks "no value" in both the
            // return code and the time field.
            SoftTokenOperationResult.Error(
                VTRemainingTime(
                    VTRC(
                        -1,
                        "No remaining time available"
                    ), -1
                )
            )
        }
    }

    /**
     * Changes the PIN access of the token
     *
     * @param refToken Token reference
     * @param pin Current token PIN
     * @param newPin New PIN token
     * @return Returncode information, or an error response if client wasn't initialized
     */
    fun changePassword(refToken: String, pin: String, newPin: String): SoftTokenOperationResult<VTRC> {
        // The current and new PIN are both passed to the SDK, so the check against the current PIN
        // is left to it.
        return execute(
            block = { mVinTokenSDK.changePassword(refToken, pin, newPin) },
            error = {
                VTRC(
                    clientNotAvailable.message,
                    clientNotAvailable
                )
            }
        )
    }

    /**
     * Gets a specific OTP parameter from the softtoken
     *
     * @param refToken Token reference
     * @param oathParam Required parameter
     * @return Requested token OATH parameter from the softtoken, or an error response if client wasn't initialized
     *
     * @see OATHParamEnum
     */
    fun getTokenOATHParam(refToken: String, oathParam: OATHParamEnum): SoftTokenOperationResult<VTParam> {
        // A not-loaded client gets a VTParam with a null value.
        return execute(
            block = { mVinTokenSDK.getTokenOATHParam(refToken, oathParam) },
            error = {
                VTParam(
                    VTRC(
                        clientNotAvailable.message,
                        clientNotAvailable
                    ), null
                )
            }
        )
    }

    /**
     * Sets a specific OTP parameter from the softtoken
     *
     * @param refToken Token reference
     * @param oathParam Required parameter
     * @param value Value to update
     * @return Returncode information, or an error response if client wasn't initialized
     *
     * @see OATHParamEnum
     */
    fun setTokenOATHParam(refToken: String, oathParam: OATHParamEnum, value: String): SoftTokenOperationResult<VTRC> {
        // The value is passed as a string for every OATHParamEnum entry.
        return execute(
            block = { mVinTokenSDK.setTokenOATHParam(refToken, oathParam, value) },
            error = {
                VTRC(
                    clientNotAvailable.message,
                    clientNotAvailable
                )
            }
        )
    }

    /**
     * This is the shared wrapper for SDK calls. If the client is not loaded, block is never run
     * and error() supplies the report. If block returns null, error() is used as well, so a null
     * SDK result reads as clientNotAvailable. A non-null result that is not ok is passed back as
     * an Error with its own return code.
     */
    private fun <T : VTReturnCode> execute(
        block: () -> T?,
        error: () -> T
    ): SoftTokenOperationResult<T> =
        when {
            !isLoaded -> SoftTokenOperationResult.Error(error())
            else -> block.invoke().run {
                when {
                    this?.isOk == true -> SoftTokenOperationResult.Success(this)
                    else -> SoftTokenOperationResult.Error(if (this == null) error() else this)
                }
            }
        }

}
