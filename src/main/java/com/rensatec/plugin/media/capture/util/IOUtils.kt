package com.rensatec.plugin.media.capture.util

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore.Audio

import com.rensatec.androidtoolkit.utils.Tracer

import java.io.File

/**
 * Utils object.
 */
object IOUtils {

    /**
     * Get the base64 string from a file.
     *
     * @param intent the intent with the path.
     * @param activity the activity used to resolve the uri.
     */
    @JvmStatic
    fun getBase64StringFromIntent(intent: Intent, activity: Activity): String? {
        var base64ValueOrNull: String? = null

        // Stays null when the intent has no data URI or resolving the path fails.
        intent.data?.let { uri ->
            try {
                val audioFilePathFromUri = getAudioFilePathFromUri(activity, uri)
                base64ValueOrNull = FileUtils.convertFileToBase64(audioFilePathFromUri)
                // The source file is deleted after encoding, even when encoding returned null.
                File(audioFilePathFromUri).delete()
            } catch (exception: Exception) {
                Tracer.e(exception.message)
            }
        }

        return base64ValueOrNull
    }

    /**
     * Get path from a Uri.
     *
     * @param activity the activity.
     * @param uri the uri will be used.
     */
    private fun getAudioFilePathFromUri(activity: Activity, uri: Uri): String {
        var filePath: String? = null
        val cursor: Cursor? = activity.contentResolver.query(uri, null, null, null, null)

        cursor?.use {
            it.moveToFirst()

            filePath = it.getString(it.getColumnIndex(Audio.AudioColumns.DATA))
        }

        // Yields "" when there is no cursor or path, or when the path lies inside the app's data
        // folder. FileInputStream then fails on it and the result is null.
        return filePath?.takeUnless { isInsideAppDataDir(activity, it) } ?: ""
    }

    /**
     * Tells whether a path resolves to a location inside the private data folder of this app.
     *
     * @param activity the activity.
     * @param filePath the path to check.
     */
    private fun isInsideAppDataDir(activity: Activity, filePath: String): Boolean {
        // Canonical paths resolve symlinks and "..", so the parent walk compares real locations
        // and stops at the filesystem root.
        val dataDir = File(activity.applicationInfo.dataDir).canonicalFile
        var current: File? = File(filePath).canonicalFile
        while (current != null) {
            if (current == dataDir) {
                return true
            }
            current = current.parentFile
        }
        return false
    }
}
