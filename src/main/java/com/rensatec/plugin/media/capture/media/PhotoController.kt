/*
 * Creates a uniquely named temporary JPEG in the app's external pictures directory and hands it
 * out as a FileProvider content URI, then later deletes that file by matching the URI's last path
 * segment.
 */
package com.rensatec.plugin.media.capture.media

import android.app.Application
import android.net.Uri
import android.os.Environment

import androidx.core.content.FileProvider

import java.io.File

internal class PhotoController(private val application: Application) {

    internal fun createImageUri(): Uri {
        // The timestamp prefix is followed by random digits and the .jpg suffix that
        // createTempFile adds.
        val imageFileName = String.format("photo_temp_file_%s", System.currentTimeMillis())
        // Can be null when external storage is unavailable, and createTempFile then uses the
        // system temp directory.
        val storageDir: File? = application.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return FileProvider.getUriForFile(
            application.applicationContext,
            application.packageName + ".fileprovider",
            File.createTempFile(imageFileName, ".jpg", storageDir)
        )
    }

    fun deleteCachedPhoto(uri: Uri) {
        // Falls back to the canonical path and then the app's private files if the file is still there
        val cachePhoto = File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment)
        // The URI's last segment is taken as the file name inside the pictures directory.
        cachePhoto.delete()
        if (cachePhoto.exists()) {
            cachePhoto.canonicalFile.delete()
            if (cachePhoto.exists()) {
                cachePhoto.name.also {
                    application.deleteFile(it)
                }
            }
        }
    }
}
