package com.rensatec.plugin.media.capture.media

import android.media.MediaRecorder

import java.io.File

internal class MediaRecorderController(private val mMediaRecorder: MediaRecorder = MediaRecorder()) {

    private var mRecording: Boolean = false
    private var mCurrentOutput: String? = null

    fun isRecording(): Boolean = mRecording

    fun getCurrentOutput(): String? = mCurrentOutput

    /**
     * Records into a new file in dir. Returns false when already recording, or when prepare or
     * start throws; the recorder is then reset for the next start.
     */
    fun start(dir: File): Boolean {
        if (!isRecording()) {
            dir.mkdir()
            mCurrentOutput = File(dir, String.format("audio_temp_file_%s.mp3", System.currentTimeMillis())).path
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mMediaRecorder.setOutputFile(mCurrentOutput)
            return runCatching {
                mMediaRecorder.prepare()
                mMediaRecorder.start()
                mRecording = true
                return true
            }.onFailure {
                mMediaRecorder.reset()
            }.getOrDefault(false)
        }
        return false
    }

    fun stop(): Boolean {
        // On failure the recorder is reset, so it is no longer recording either way.
        return runCatching {
            mMediaRecorder.stop()
            mRecording = false
            return true
        }.onFailure {
            mMediaRecorder.reset()
            mRecording = false
        }.getOrDefault(false)
    }
}
