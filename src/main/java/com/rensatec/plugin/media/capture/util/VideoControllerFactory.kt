/*
 * Picks a VideoController by the running API level, with VideoControllerAndroidQ on Q and newer
 * and VideoControllerPreAndroidQ below.
 */
package com.rensatec.plugin.media.capture.util

import android.os.Build

import com.rensatec.plugin.media.capture.media.VideoController
import com.rensatec.plugin.media.capture.media.VideoControllerAndroidQ
import com.rensatec.plugin.media.capture.media.VideoControllerPreAndroidQ

internal object VideoControllerFactory {
    /**
     * Every call builds a new instance, and nothing is cached.
     */
    fun create(): VideoController {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VideoControllerAndroidQ()
        } else {
            VideoControllerPreAndroidQ()
        }
    }
}
