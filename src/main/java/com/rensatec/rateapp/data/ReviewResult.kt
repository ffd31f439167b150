package com.rensatec.rateapp.data

/**
 * Result of a review attempt.
 */
internal sealed class ReviewResult {
    object Success : ReviewResult()
    /**
     * The exception is nullable, so a failure can be reported without a cause.
     */
    data class Error(val exception: Throwable?) : ReviewResult()
}
