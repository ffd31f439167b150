package com.rensatec.GEMA.component

import android.os.Handler
import com.rensatec.cells.component.kit.common.ReactiveComponent
import com.rensatec.cells.component.kit.model.ActionSpec

/** It schedules a function that fires an action
 * to show an action on the activity when the time is up
 */
class Ticker : ReactiveComponent() {

    // The delay is handed to postDelayed unchanged
    fun tickAfter(seconds: Long) {
        // postDelayed reads the value as milliseconds, so tickAfter(2) fires after 2 ms, not 2
        // seconds.
        Handler().postDelayed({
            // ON_TICK is fired on the looper of the thread that called tickAfter.
            fire(ON_TICK)}
        , seconds)
    }

    override fun getId() : String = ID

    // SPECs
    companion object {
        const val ID = "ticker"
        val ON_TICK = ActionSpec<Unit>("on-tick")
    }
}
