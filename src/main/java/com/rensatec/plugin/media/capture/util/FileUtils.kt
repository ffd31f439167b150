package com.rensatec.plugin.media.capture.util

import android.util.Base64

import com.rensatec.androidtoolkit.utils.Tracer

import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.InputStream

/**
 * Utils to manage the use of files.
 */
object FileUtils {

    private val TAG: String = FileUtils::class.java.simpleName

    /**
     * Convert a file to a Base64 String
     *
     * @param path input file
     * @return the Base64 encoded content, or null on error
     */
    fun convertFileToBase64(path: String?): String? {
        // Returns null when the path can't be opened or read. A null path also ends up here, as an
        // exception.
        var input: FileInputStream? = null
        var returningValue: String? = null

        try {
            input = FileInputStream(path)
            returningValue = Base64.encodeToString(inputStreamToByteArray(input), Base64.NO_WRAP)
        } catch (exception: Exception) {
            Tracer.e(TAG, exception, exception.message)
        } finally {
            // Runs on both paths. The stream may already be closed by use in
            // inputStreamToByteArray, and closing it again does nothing harmful.
            closeStream(input)
        }

        return returningValue
    }

    private fun closeStream(stream: InputStream?) {
        stream?.let {
            try {
                it.close()
            } catch (exception: Exception) {
                Tracer.e(TAG, exception, exception.message)
            }
        }
    }

    /**
     * Convert a inputstream to ByteArray.
     *
     * @param inputStream file
     * @return ByteArray
     */
    private fun inputStreamToByteArray(inputStream: InputStream): ByteArray {
        // use closes the input even if the copy throws, so the caller's finally is only a
        // fallback.
        inputStream.use { input ->
            ByteArrayOutputStream().use { output ->
                input.copyTo(output) // default buffer size is 8*1024 bytes
                return output.toByteArray()
            }
        }
    }

}
