/*
 * Creates the video target as a new MediaStore entry on the primary external volume and keeps its
 * content URI. getPath later queries that entry's data column for a file path. It returns null if
 * createVideoFile never ran or its insert failed.
 */
package com.rensatec.plugin.media.capture.media

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore

import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.plugin.media.capture.command.response.ErrorsMediaCapture

internal class VideoControllerAndroidQ : VideoController {

    private var uri: Uri? = null

    override fun createVideoFile(activity: Activity, callback: CommandCallback): Uri? {
        val applicationContext = activity.applicationContext
        val resolver = applicationContext.contentResolver
        val collection =
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val videoDetails = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, String.format("video_temp_file_%s.mp4", System.currentTimeMillis()))
        }
        // A null insert result is reported through the callback as a video capture error and is
        // also returned.
        uri = resolver.insert(collection, videoDetails)
        if (uri == null) {
            callback.sendError(ErrorsMediaCapture.ErrorCaptureVideo)
        }
        return uri
    }

    override fun getPath(contentResolver: ContentResolver): String? {
        return uri?.let { getPathFromCursor(contentResolver, it) }
    }

    private fun getPathFromCursor(contentResolver: ContentResolver, contentUri: Uri): String? {
        // An exception from the query, a missing column or an empty cursor yields null rather than
        // propagating.
        runCatching {
            val res: String? = contentResolver.query(
                contentUri, arrayOf(MediaStore.Images.Media.DATA), null, null, null
            )?.use { cursor ->
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                cursor.getString(column_index)
            }

            // This return leaves the method with the path, which is null when the query gives no
            // cursor. The final return is reached only after an exception.
            return res
        }.getOrNull()
        return null
    }
}
