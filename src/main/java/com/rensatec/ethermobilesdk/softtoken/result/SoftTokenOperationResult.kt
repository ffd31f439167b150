/*
 * Wraps an operation outcome: Success requires a value, while Error may carry null. Both expose it
 * through data.
 */
package com.rensatec.ethermobilesdk.softtoken.result

sealed class SoftTokenOperationResult<T>(val data: T?) {
    data class Success<T>(val resultData: T): SoftTokenOperationResult<T>(resultData)
    data class Error<T>(val resultData: T?): SoftTokenOperationResult<T>(resultData)
}
