package com.rensatec.push

/**
 * The answer of PushManager.requestToken.
 */
sealed interface TokenResult

data class Token(val value: String) : TokenResult

object TokenError : TokenResult
