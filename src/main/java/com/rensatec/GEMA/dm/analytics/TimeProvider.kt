package com.rensatec.GEMA.dm.analytics

/**
 * Gives the current wall-clock time in milliseconds. It is open so subclasses can supply another
 * time.
 */
open class TimeProvider {
    open val currentTime get() = System.currentTimeMillis()
}
