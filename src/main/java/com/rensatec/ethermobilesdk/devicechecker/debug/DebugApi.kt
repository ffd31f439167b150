package com.rensatec.ethermobilesdk.devicechecker.debug

import android.content.Context

/**
 * Debug checks of the device checker. No check is offered yet; it only keeps the shared context.
 */
class DebugApi(private val context: Context)
