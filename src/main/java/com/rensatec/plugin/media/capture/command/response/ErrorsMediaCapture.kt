/*
 * Lists media capture failures, each with a fixed numeric code and message read through the
 * ErrorMessage interface, and turns any entry into an error JSON response.
 */
package com.rensatec.plugin.media.capture.command.response

import com.rensatec.androidtoolkit.plugin.response.ErrorMessage
import com.rensatec.androidtoolkit.plugin.response.SimpleResponse

import org.json.JSONObject

internal enum class ErrorsMediaCapture(private val mCode: Int, private val mMessage: String) :
    ErrorMessage {

    /**
     * Codes run in sequence from 595 to 603, one per entry.
     */
    ErrorCardNotMounted(595, "Card not mounted"),
    ErrorRecordAudio(596, "Could not record audio"),
    ErrorCaptureVideo(597, "Could not capture video"),
    ErrorCapturePicture(598, "Could not capture picture"),
    ErrorCannotStart(599, "Cannot start, stop the recording first"),
    ErrorCannotStop(600, "Cannot Stop, call start recording first"),
    ErrorCaptureCancelled(601, "Capture cancelled"),
    ErrorCaptureAudio(602, "Could not capture audio"),
    ErrorApplicationAudio(603, "There is no application to capture audio");

    /**
     * Both properties only read the private constructor fields, so each entry's code and message
     * cannot change.
     */
    override val code: Int
        get() = mCode

    override val message: String
        get() = mMessage

    /**
     * The response carries this entry's code and message.
     */
    fun toJson(): JSONObject = SimpleResponse.error(code, message)
}
