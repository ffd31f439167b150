package com.rensatec.plugin.media.capture.media

import android.media.MediaRecorder
import android.os.Environment

import com.rensatec.plugin.media.capture.util.Constants

import java.io.File

internal class MediaRecorderController(private val mMediaRecorder: MediaRecorder = MediaRecorder()) {

    private var mRecording: Boolean = false
    private var mCurrentOutput: String? = null

    fun isRecording(): Boolean = mRecording

    fun getCurrentOutput(): String? = mCurrentOutput

    /**
     * Returns false when already recording, when storage is not mounted, or when prepare or start
     * throws.
     */
    fun start(): Boolean {
        if (!isRecording() && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            // The flag is set before prepare, so a failed start still leaves it true and later
            // start calls return false.
            mRecording = true
            File(Constants.TEMP_PATH).mkdir()
            mCurrentOutput =
                Constants.TEMP_PATH + String.format("audio_temp_file_%s.mp3", System.currentTimeMillis())
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mMediaRecorder.setOutputFile(mCurrentOutput)
            return runCatching {
                mMediaRecorder.prepare()
                mMediaRecorder.start()
                return true
            }.getOrDefault(false)
        }
        return false
    }

    fun stop(): Boolean {
        // The flag is cleared only after stop succeeds; on failure the recorder is reset and the
        // flag stays true.
        return runCatching {
            mMediaRecorder.stop()
            mRecording = false
            return true
        }.onFailure {
            mMediaRecorder.reset()
        }.getOrDefault(false)
    }
}
