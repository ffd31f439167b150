package com.rensatec.localstorage.storage

/**
 * Turns a stored text into its encrypted form and back.
 */
interface Cipher {
    fun encrypt(value: String?): String?
    fun decrypt(value: String?): String?
}
