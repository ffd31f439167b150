package com.rensatec.GEMA.dm.analytics

class TimeProvider {
    /**
     * Wall-clock milliseconds; changing the device clock alters measured gaps.
     */
    val currentTime get() = System.currentTimeMillis()
}
