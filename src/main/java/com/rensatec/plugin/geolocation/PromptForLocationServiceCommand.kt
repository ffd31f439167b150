package com.rensatec.plugin.geolocation

import android.content.IntentSender
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import org.json.JSONObject

fun promptForLocationService(): AbstractCommand<*> = PromptForLocationServiceCommand()

/**
 * Checks the location settings: answers {"enabled":true} when they are met; otherwise shows the
 * system dialog to turn location on (result code REQUEST_LOCATION_SETTINGS goes to the activity)
 * and answers {"enabled":false}. A check that cannot run answers ErrorNotAvailable.
 */
class PromptForLocationServiceCommand : AbstractCommand<Void>(Void::class.java) {

    override fun execute(params: Void?, callback: CommandCallback) {
        val activity = mActivityContainer.get()
        if (!activity.isPresent) {
            callback.sendError(Errors.ErrorNotAvailable)
            return
        }
        LocationServices.getSettingsClient(activity.get()).checkLocationSettings(locationSettingsRequest())
            .addOnSuccessListener { callback.sendEvent(JSONObject().put("enabled", true)) }
            .addOnFailureListener {
                if (it is ResolvableApiException) {
                    try {
                        it.startResolutionForResult(activity.get(), REQUEST_LOCATION_SETTINGS)
                        callback.sendEvent(JSONObject().put("enabled", false))
                    } catch (e: IntentSender.SendIntentException) {
                        callback.sendError(Errors.ErrorNotAvailable)
                    }
                } else {
                    callback.sendError(Errors.ErrorNotAvailable)
                }
            }
    }
}
