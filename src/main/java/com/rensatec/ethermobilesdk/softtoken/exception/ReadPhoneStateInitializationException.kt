/*
 * Subtype of the SDK InitializationException used for READ_PHONE_STATE failures, so callers can
 * tell them apart by type.
 */
package com.rensatec.ethermobilesdk.softtoken.exception

class ReadPhoneStateInitializationException : com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException {
    constructor(rc: Int, message: String?, cause: Throwable?) : super(rc, message, cause)
}
