/*
 * Creates the video target as a file in the app's external movies directory, or in the cache
 * directory when storage is unavailable, and shares it through a FileProvider URI. It keeps the
 * File so getPath can return its absolute path.
 */
package com.rensatec.plugin.media.capture.media

import android.app.Activity
import android.content.ContentResolver
import android.net.Uri
import android.os.Environment

import androidx.core.content.FileProvider

import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.plugin.media.capture.command.response.ErrorsMediaCapture

import java.io.File

internal class VideoControllerPreAndroidQ : VideoController {

    private var currentFileUri: Uri? = null
    private var currentFile: File? = null

    override fun createVideoFile(activity: Activity, callback: CommandCallback): Uri? {
        val state = Environment.getExternalStorageState()
        val file: File
        // When storage is not mounted, a card-not-mounted error is sent, but the method still goes
        // on with the cache directory and returns a URI.
        if (Environment.MEDIA_MOUNTED != state || Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            callback.sendError(ErrorsMediaCapture.ErrorCardNotMounted)
            file = activity.cacheDir
        } else {
            // getExternalFilesDir can return null, which also falls back to the cache directory.
            file = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: activity.cacheDir
        }
        val name = String.format("video_temp_file_%s.mp4", System.currentTimeMillis())
        // The file is only named here, not created; it is also stored in currentFile for getPath.
        currentFileUri = FileProvider.getUriForFile(
            activity,
            "${activity.applicationContext.packageName}.fileprovider",
            File(file, name).also { currentFile = it }
        )
        return currentFileUri
    }

    override fun getPath(contentResolver: ContentResolver): String? {
        // Returns the file's location on disk.
        return currentFile?.absolutePath
    }
}
