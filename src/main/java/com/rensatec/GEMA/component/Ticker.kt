package com.rensatec.GEMA.component

import android.os.Handler
import com.rensatec.cells.component.kit.common.ReactiveComponent
import com.rensatec.cells.component.kit.model.ActionSpec
import java.util.concurrent.TimeUnit

/** It schedules a function that fires an action
 * to show an action on the activity when the time is up
 */
class Ticker : ReactiveComponent() {

    // The delay is given in seconds; postDelayed takes milliseconds
    fun tickAfter(seconds: Long) {
        Handler().postDelayed({
            // ON_TICK is fired on the looper of the thread that called tickAfter.
            fire(ON_TICK)}
        , TimeUnit.SECONDS.toMillis(seconds))
    }

    override fun getId() : String = ID

    // SPECs
    companion object {
        const val ID = "ticker"
        val ON_TICK = ActionSpec<Unit>("on-tick")
    }
}
