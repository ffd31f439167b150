package com.rensatec.ethermobilesdk.deviceuid

/**
 * Class to save an object into memory in order to avoid storage if it's used in a short period of time
 * @property value [T]? - Object to save into memory
 * @property lastRefresh - When was the last refresh
 */
class Cache<T> {

    private var value: T? = null
    /**
     * Starts at creation time, so a value read within five minutes of creation but before any
     * refresh is still null.
     */
    private var lastRefresh: Long = System.currentTimeMillis()
    private var count: Int = 0

    /**
     * Save into memory the object to cache
     *
     * @param refreshedValue [T] - object to cache
     */
    fun refresh(refreshedValue: T) {
        value = refreshedValue
        lastRefresh = System.currentTimeMillis()
        count = 0
    }

    /**
     * Get the cached object
     *
     * @return [T]? - cached object or null
     */
    fun getValue(): T? {
        // Increment cache usage
        count++
        return if (isExpired()) null else value
    }

    /**
     * Check if the cache is expired.
     * Expiration times are:
     * - [MAX_COUNT] - 20 usages
     * - [MAX_TIME] - 5 minutes
     *
     * @return Boolean - true: expired; false: non-expired
     */
    private fun isExpired(): Boolean {
        val timeFromLastRefresh = System.currentTimeMillis() - lastRefresh
        // Either limit expires the value; only refresh resets both.
        return (count >= MAX_COUNT) || (timeFromLastRefresh >= MAX_TIME)
    }

    companion object {
        const val MAX_COUNT = 20
        /**
         * 5 * 60 * 1000 = 300000 milliseconds.
         */
        const val MAX_TIME = 5 * 60 * 1000 // 5 MINUTES
    }
}
