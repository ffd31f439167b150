/*
 * Runs a use case when the app comes back to the foreground after a long enough time in the
 * background. ON_STOP records a timestamp, and ON_START compares the elapsed time with the
 * duration's amount and then clears the timestamp.
 */
package com.rensatec.GEMA.dm.analytics

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.util.concurrent.TimeUnit

class AnalyticsAppLifecycle(
    private val duration: Pair<Long, TimeUnit>,
    private val timeProvider: TimeProvider = TimeProvider(),
    private val onForeground: UseCase<Unit>
) : LifecycleObserver {

    private val maxTime get() = duration.first
    /**
     * Elapsed milliseconds are converted into the duration's unit and truncated, so 90,000 ms with
     * MINUTES gives 1.
     */
    private val timeSinceLastBackground get() = duration.second.convert(timeProvider.currentTime - lastForegroundSnapshot, TimeUnit.MILLISECONDS)

    private var lastForegroundSnapshot = EMPTY

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        lastForegroundSnapshot = timeProvider.currentTime
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        // EMPTY means no stop has been recorded, so a start without an earlier stop does nothing.
        if (lastForegroundSnapshot != EMPTY) {
            if (timeSinceLastBackground >= maxTime) {
                onForeground.execute()
            }
            lastForegroundSnapshot = EMPTY
        }
    }

    companion object {
        private const val EMPTY = 0L
    }
}
