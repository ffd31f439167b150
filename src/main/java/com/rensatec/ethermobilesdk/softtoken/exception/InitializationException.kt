/*
 * Subtype of the SDK InitializationException that only forwards the code, message and cause to its
 * parent.
 */
package com.rensatec.ethermobilesdk.softtoken.exception

class InitializationException : com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException {
    constructor(rc: Int, message: String?, cause: Throwable?) : super(rc, message, cause)
}
