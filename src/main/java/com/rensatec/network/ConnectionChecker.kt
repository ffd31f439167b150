/*
 * Abstraction for asking whether a network connection is currently available.
 */
package com.rensatec.network

interface ConnectionChecker {
    fun isNetworkAvailable(): Boolean
}
