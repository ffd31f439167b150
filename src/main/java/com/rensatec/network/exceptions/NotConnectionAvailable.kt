/*
 * Thrown when no network is available, always with the same message.
 */
package com.rensatec.network.exceptions

class NotConnectionAvailable : Exception("No network connection available")
