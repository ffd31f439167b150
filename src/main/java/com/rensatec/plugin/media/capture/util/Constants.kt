/*
 * Holds shared string keys for the capture code: the picker MIME filter, file extensions, source
 * and scale-mode names, and temp file name patterns whose %s placeholder is filled by formatting.
 */
package com.rensatec.plugin.media.capture.util

import android.os.Environment

import java.io.File

object Constants {
    const val INTENT_TYPE = "image/*"
    const val PHOTO_EXTENSION = ".jpg"
    const val VIDEO_EXTENSION = ".mp4"
    const val AUDIO_EXTENSION = ".mp3"
    const val MOUNTED = "mounted"
    const val TEMP_FOLDER = "temp"
    /**
     * Computed once, when the object is first used, and ends with a separator.
     */
    val TEMP_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + TEMP_FOLDER + File.separator
    const val GALLERY_SRC = "gallery"
    const val CAMERA_SRC = "camera"
    const val KNOWN_SIDE_SCALE = "knownSide"
    const val MAX_IMAGE_WEIGHT_SCALE = "maxWeight"
    const val VIDEO_FILE_NAME = "video_temp_file_%s.mp4"
    /**
     * Unlike the video and audio patterns, this one carries no extension.
     */
    const val PHOTO_FILE_NAME = "photo_temp_file_%s"
    const val AUDIO_FILE_NAME = "audio_temp_file_%s.mp3"
}
