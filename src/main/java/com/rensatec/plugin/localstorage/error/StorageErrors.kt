/*
 * Error codes and messages that the LocalStorage plugin answers with, each given as an
 * ErrorMessage value.
 */
package com.rensatec.plugin.localstorage.error

import com.rensatec.androidtoolkit.plugin.response.ErrorMessage

/**
 * Errors of the LocalStorage plugin.
 */
enum class StorageErrors(override val code: Int, override val message: String) : ErrorMessage {
    ErrorKeyNotFound(404, "Key not found"),
    ErrorCipherFound(500, "No cipher available for secure values")
}
