/*
 * Hashes UTF-8 text with SHA-256 or SHA-512 through MessageDigest and renders the digests as
 * uppercase hex. The StringDef annotation limits algorithm arguments to those two names.
 */
package com.rensatec.ethermobilesdk.deviceuid

import androidx.annotation.StringDef
import java.nio.charset.Charset
import java.security.MessageDigest

object EncryptUtils {

    @Retention(AnnotationRetention.SOURCE)
    @StringDef(SHA_256, SHA_512)
    annotation class EncryptAlgorithm

    const val SHA_256 = "SHA-256"
    const val SHA_512 = "SHA-512"

    val HEX_CHARS = "0123456789ABCDEF".toCharArray()
    fun toHexString(data: ByteArray): String {
        val r = StringBuilder(data.size * 2)
        for (b in data) {
            // Masking maps signed bytes to 0 to 255. For example, byte -1 becomes 255, which
            // appends "F" and "F".
            val i = b.toInt() and 0xFF
            r.append(HEX_CHARS[i ushr 4])
            r.append(HEX_CHARS[i and 0x0F])
        }
        return r.toString()
    }

    fun encrypt(@EncryptAlgorithm algorithm: String, text: String): ByteArray {
        val digest = MessageDigest.getInstance(algorithm)
        digest.update(text.toByteArray(Charset.forName("UTF-8")))
        return digest.digest()
    }
}
