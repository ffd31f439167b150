/*
 * Unregisters every listener that watchLocation stored, then empties the shared list so later
 * watches start fresh.
 */
package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback

fun clearWatchLocation(): AbstractCommand<*> = ClearWatchLocationCommand()

/**
 * Stops every running watchlocation; answers an empty event.
 */
class ClearWatchLocationCommand : AbstractCommand<Void>(Void::class.java) {

    override fun execute(params: Void?, callback: CommandCallback) {
        val manager = locationManager(mApplication)
        watches.forEach { manager.removeUpdates(it) }
        // Clearing after removal keeps the list in step with the manager; a second call finds
        // nothing to remove and still answers.
        watches.clear()
        callback.sendEvent()
    }
}
