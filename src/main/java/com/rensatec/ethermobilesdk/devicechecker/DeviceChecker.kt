/*
 * Gathers the device checks behind one object: each API is built once, from the same Context, when
 * the checker is constructed, and callers reach every check through its property.
 */
package com.rensatec.ethermobilesdk.devicechecker

import android.content.Context
import com.rensatec.ethermobilesdk.devicechecker.debug.DebugApi
import com.rensatec.ethermobilesdk.devicechecker.developer.DeveloperApi
import com.rensatec.ethermobilesdk.devicechecker.emulator.EmulatorApi
import com.rensatec.ethermobilesdk.devicechecker.frida.FridaApi
import com.rensatec.ethermobilesdk.devicechecker.location.LocationApi
import com.rensatec.ethermobilesdk.devicechecker.root.RootApi
import com.rensatec.ethermobilesdk.devicechecker.safetynet.SafetyNetApi

class DeviceChecker(val context: Context, safetyNetApiKey: String? = null) {
    val debug = DebugApi(context)
    val emulator = EmulatorApi(context)
    val location = LocationApi(context)
    val root = RootApi(context)
    val frida = FridaApi(context)
    /**
     * Only the SafetyNet check gets the key, which stays null unless the caller passes one.
     */
    val safetyNet = SafetyNetApi(context, safetyNetApiKey)
    val developer = DeveloperApi(context)
}
