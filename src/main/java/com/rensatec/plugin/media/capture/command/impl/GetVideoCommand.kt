/*
 * Records a video with the device camera app once RECORD_AUDIO is granted and reports the file
 * path. PermissionCommand calls executeWithPermissionsGranted, which asks the injected
 * VideoController for an output URI, passes it as EXTRA_OUTPUT and starts ACTION_VIDEO_CAPTURE
 * with this object as listener. The result returns through onSuccess, which asks the same
 * controller for the path, or through onCancel.
 */
package com.rensatec.plugin.media.capture.command.impl

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.rensatec.androidtoolkit.plugin.activity.ActivityResultListener
import com.rensatec.androidtoolkit.plugin.activity.ActivityResultRequest
import com.rensatec.androidtoolkit.plugin.command.PermissionCommand
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.plugin.media.capture.command.response.ErrorsMediaCapture
import com.rensatec.plugin.media.capture.media.VideoController
import com.rensatec.plugin.media.capture.util.VideoControllerFactory

/**
 * GetVideoCommand captures video with default camera.
 *
 * @param controller VideoController that controls the output video file
 */
internal class GetVideoCommand @JvmOverloads constructor(private val controller: VideoController = VideoControllerFactory.create()) :
        PermissionCommand<Void>(Void::class.java, 2, Manifest.permission.RECORD_AUDIO), ActivityResultListener {

    private var videoUri: Uri? = null

    @Suppress("DEPRECATION")
    override fun executeWithPermissionsGranted() {
        // Without an activity the error is sent and no video file is created.
        val optionalActivity = mActivityContainer.get()
        if (!optionalActivity.isPresent) {
            mCommandCallback.sendError(Errors.ErrorNotAvailable)
            return
        }

        val activity: Activity = optionalActivity.get()
        // createVideoFile gets the activity and the callback, and its URI is what the camera app
        // writes to.
        videoUri = controller.createVideoFile(activity, mCommandCallback)

        val bundle: Bundle = Bundle().apply {
            putParcelable(MediaStore.EXTRA_OUTPUT, videoUri)
        }

        ActivityResultRequest.create()
                .action(MediaStore.ACTION_VIDEO_CAPTURE)
                .extras(bundle)
                .listener(this).start(activity)
    }

    override fun onSuccess(data: Intent?) {
        val contentResolver = mApplication.applicationContext.contentResolver

        // The path comes from the controller, not from the result intent; a null path sends an
        // error.
        val path = controller.getPath(contentResolver)
        if (path == null) {
            mCommandCallback.sendError(ErrorsMediaCapture.ErrorCaptureVideo)
            return
        }
        mCommandCallback.sendEvent(path)
    }

    override fun onCancel() {
        // This sends ErrorCaptureCancelled, not the generic Errors.ErrorCanceled.
        mCommandCallback.sendError(ErrorsMediaCapture.ErrorCaptureCancelled)
    }

}
