/*
 * Records audio by launching whatever app handles the system record-sound intent, then passes the
 * result to the caller as a Base64 string. execute stores the callback, checks that an activity is
 * present and that some app can handle the intent, then starts the request with this object as
 * listener. Later, onSuccess or onCancel reports back through the stored callback.
 */
package com.rensatec.plugin.media.capture.command.impl

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import com.rensatec.androidtoolkit.plugin.activity.ActivityResultListener
import com.rensatec.androidtoolkit.plugin.activity.ActivityResultRequest
import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.plugin.media.capture.command.response.ErrorsMediaCapture
import com.rensatec.plugin.media.capture.util.IOUtils

class GetAudioCommand : AbstractCommand<Void>(Void::class.java), ActivityResultListener {
    /**
     * Kept from execute so the later result handlers can reply; it stays null if execute never
     * ran.
     */
    private var mCallback: CommandCallback? = null

    override fun execute(params: Void?, callback: CommandCallback) {
        mCallback = callback
        val activity = mActivityContainer.get()
        if (!activity.isPresent) {
            callback.sendError(Errors.ErrorNotAvailable)
            return
        }
        val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)

        // When no installed app resolves the intent, ErrorApplicationAudio is sent instead of
        // launching.
        if (!hasSuitableApplications(intent, activity.get())) {
            callback.sendError(ErrorsMediaCapture.ErrorApplicationAudio)
            return
        }

        ActivityResultRequest
                .create()
                .action(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                .listener(this)
                .start(activity.get())
    }

    private fun hasSuitableApplications(intent: Intent, activity: Activity): Boolean {
        // Ensure that there's an audio recorder activity to handle the intent
        return intent.resolveActivity(activity.packageManager) != null
    }

    override fun onSuccess(data: Intent) {
        // The activity is looked up again because it may be gone by the time the recorder returns.
        val activity = mActivityContainer.get()
        if (!activity.isPresent) {
            if (mCallback != null) {
                mCallback!!.sendError(Errors.ErrorNotAvailable)
            }
            return
        }
        // Converts the data in the returned intent to Base64 using the activity; a null result is
        // reported as ErrorCaptureAudio.
        val base64StringFromIntent = IOUtils.getBase64StringFromIntent(data, activity.get())

        if (base64StringFromIntent != null) {
            if (mCallback != null) {
                mCallback!!.sendEvent(base64StringFromIntent)
            }
        } else {
            if (mCallback != null) {
                mCallback!!.sendError(ErrorsMediaCapture.ErrorCaptureAudio)
            }
        }
    }

    override fun onCancel() {
        if (mCallback != null) {
            mCallback!!.sendError(ErrorsMediaCapture.ErrorCaptureCancelled)
        }
    }
}
