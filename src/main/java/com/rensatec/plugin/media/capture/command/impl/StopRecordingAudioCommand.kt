/*
 * Stops the recording held by a MediaRecorderController and returns the recorded audio as a Base64
 * string. The checks run in order: a recording must be active, stop must succeed, then the encoded
 * output must be non-empty, and each failure sends its own error and returns.
 */
package com.rensatec.plugin.media.capture.command.impl

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.utils.StringUtils
import com.rensatec.plugin.media.capture.command.response.ErrorsMediaCapture
import com.rensatec.plugin.media.capture.media.MediaRecorderController
import com.rensatec.plugin.media.capture.util.Constants
import com.rensatec.plugin.media.capture.util.FileUtils
import java.io.File

/**
 * StopRecordingAudioCommand stops a recording audio
 */
internal class StopRecordingAudioCommand(private val mMediaRecorderController: MediaRecorderController) :
        AbstractCommand<Void>(Void::class.java) {

    override fun execute(params: Void?, callback: CommandCallback) {
        // This check comes before stop, so stop is never called when nothing is recording.
        if (!mMediaRecorderController.isRecording()) {
            callback.sendError(ErrorsMediaCapture.ErrorCannotStop)
            return
        }

        // A failed stop is reported as ErrorCaptureCancelled.
        if (!mMediaRecorderController.stop()) {
            callback.sendError(ErrorsMediaCapture.ErrorCaptureCancelled)
            return
        }

        // Make sure the temp directory exists
        File(Constants.TEMP_PATH).mkdir()
        // getCurrentOutput is read after stopping, and an empty or null encoding gives
        // ErrorRecordAudio.
        val audioString = FileUtils.convertFileToBase64(mMediaRecorderController.getCurrentOutput())
        if (StringUtils.isNullOrEmpty(audioString)) {
            callback.sendError(ErrorsMediaCapture.ErrorRecordAudio)
            return
        }

        // The empty check above rules out null here.
        callback.sendEvent(audioString!!)
    }
}
