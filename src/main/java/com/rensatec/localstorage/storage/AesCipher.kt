/*
 * Encrypts and decrypts stored strings with AES-GCM, using one key file that is created on first
 * use and a fresh random IV for each encryption, which is put in front of the ciphertext.
 */
package com.rensatec.localstorage.storage

import android.content.Context
import android.util.Base64
import java.io.File
import java.security.SecureRandom
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256/GCM with a random key kept in the app's no-backup files, so it runs on any device and
 * under Robolectric (no AndroidKeyStore needed). Output: Base64(iv + ciphertext).
 */
class AesCipher(context: Context, fileName: String = "local.storage.key") : Cipher {

    /**
     * Loaded lazily on the first encrypt or decrypt. The same file, and so the same key, is reused
     * after that, so deleting the file makes earlier ciphertexts fail to decrypt.
     */
    private val key: SecretKeySpec by lazy {
        val file = File(context.noBackupFilesDir, fileName)
        if (!file.exists()) {
            file.writeBytes(ByteArray(KEY_SIZE).also { SecureRandom().nextBytes(it) })
        }
        SecretKeySpec(file.readBytes(), "AES")
    }

    override fun encrypt(value: String?): String? {
        if (value == null) return null
        // A new 12-byte IV on each call, so encrypting the same text twice gives different output.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION)
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    override fun decrypt(value: String?): String? {
        if (value == null) return null
        // The layout is the IV (first 12 bytes), then the ciphertext with its 16-byte tag; for
        // example, a 5-byte text gives 12 + 5 + 16 = 33 bytes.
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION)
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        // doFinal checks the GCM tag and throws on a wrong key or altered data instead of
        // returning garbage.
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val KEY_SIZE = 32
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
