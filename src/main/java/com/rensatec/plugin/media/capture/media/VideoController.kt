/*
 * Defines how a video capture target is created as a URI and later resolved to a file path.
 */
package com.rensatec.plugin.media.capture.media

import android.app.Activity
import android.content.ContentResolver
import android.net.Uri

import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback

internal interface VideoController {

    fun createVideoFile(activity: Activity, callback: CommandCallback): Uri?
    fun getPath(contentResolver: ContentResolver): String?
}
