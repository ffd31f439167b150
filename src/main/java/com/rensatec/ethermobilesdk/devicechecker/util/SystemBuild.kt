/*
 * Gives the checkers Build values as they are read on each access.
 */
package com.rensatec.ethermobilesdk.devicechecker.util

import android.os.Build

/**
 * The Build fields the checkers read, taken on each access.
 */
object SystemBuild {
    /**
     * orEmpty makes each of these values non-null, so the checkers can match strings without null
     * checks.
     */
    val fingerprint: String get() = Build.FINGERPRINT.orEmpty()
    val model: String get() = Build.MODEL.orEmpty()
    val manufacturer: String get() = Build.MANUFACTURER.orEmpty()
    val hardware: String get() = Build.HARDWARE.orEmpty()
    val product: String get() = Build.PRODUCT.orEmpty()
    val board: String get() = Build.BOARD.orEmpty()
    val bootloader: String get() = Build.BOOTLOADER.orEmpty()
    val brand: String get() = Build.BRAND.orEmpty()
    val device: String get() = Build.DEVICE.orEmpty()
    /**
     * Unlike the other values, tags keeps null, so callers must handle it.
     */
    val tags: String? get() = Build.TAGS
}
