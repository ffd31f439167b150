/*
 * Starts an audio recording into a temp folder under the app cache once RECORD_AUDIO is granted,
 * using the MediaRecorderController given to the constructor.
 */
package com.rensatec.plugin.media.capture.command.impl

import android.Manifest
import com.rensatec.androidtoolkit.plugin.command.PermissionCommand
import com.rensatec.plugin.media.capture.command.response.ErrorsMediaCapture
import com.rensatec.plugin.media.capture.media.MediaRecorderController
import com.rensatec.plugin.media.capture.util.Constants
import java.io.File

/**
 * StartRecordingAudioCommand records an audio format until stop action is called
 */
internal class StartRecordingAudioCommand(private val mMediaRecorderController: MediaRecorderController) :
        PermissionCommand<Void>(Void::class.java, 2, Manifest.permission.RECORD_AUDIO) {

    override fun executeWithPermissionsGranted() {
        // start returns a Boolean: true sends an empty success event and false sends
        // ErrorCannotStart.
        if (mMediaRecorderController.start(File(mApplication.cacheDir, Constants.TEMP_FOLDER))) mCommandCallback.sendEvent()
        else mCommandCallback.sendError(ErrorsMediaCapture.ErrorCannotStart)
    }
}
