/*
 * Flags an emulator when any of three heuristic groups matches: build properties, known emulator
 * files or drivers, and installed packages from known emulator vendors. isEmulator tries them in
 * that order and stops at the first hit, so the cheap string comparisons run before the
 * file-system probes and the package lookup. Every marker value lives in the private companion, so
 * adding a new emulator usually means adding an entry there rather than changing a check.
 */
package com.rensatec.ethermobilesdk.devicechecker.emulator

import android.content.Context
import com.rensatec.ethermobilesdk.devicechecker.extension.isPackageInstalledStartWith
import com.rensatec.ethermobilesdk.devicechecker.extension.toLowerCaseContains
import com.rensatec.ethermobilesdk.devicechecker.util.EtherFile
import com.rensatec.ethermobilesdk.devicechecker.util.EtherFileInputStream
import com.rensatec.ethermobilesdk.devicechecker.util.SystemBuild

class EmulatorApi(private val context: Context) {
    fun isEmulator(): Boolean {
        return checkBasic() || checkAdvanced() || checkPackageName()
    }

    /**
     * The final term uses the infix and on two Booleans, which evaluates both sides, so brand and
     * device must both start with generic.
     */
    internal fun checkBasic(): Boolean {
        return (SystemBuild.fingerprint.startsWith(GENERIC)
                || SystemBuild.model.contains(GOOGLE_SDK)
                || SystemBuild.model.toLowerCaseContains(DROID4X)
                || SystemBuild.model.contains(EMULATOR)
                || SystemBuild.model.contains(ANDROID_SDK_BUILT_FOR_X86)
                || SystemBuild.manufacturer.contains(GENYMOTION)
                || SystemBuild.hardware == GOLDFISH || SystemBuild.hardware == VBOX86
                || SystemBuild.product == SDK || SystemBuild.product == GOOGLE_SDK || SystemBuild.product == SDK_X86 || SystemBuild.product == VBOX86P
                || SystemBuild.board.toLowerCaseContains(NOX)
                || SystemBuild.bootloader.toLowerCaseContains(NOX)
                || SystemBuild.hardware.toLowerCaseContains(NOX)
                || SystemBuild.product.toLowerCaseContains(NOX)
                || (SystemBuild.brand.startsWith(GENERIC) and SystemBuild.device.startsWith(GENERIC)))
    }

    /**
     * Short-circuits like isEmulator, so checkQEmuDrivers, the only check here that reads file
     * contents, runs only after the Genymotion, Andy, Nox and QEMU pipe presence checks all fail.
     */
    internal fun checkAdvanced(): Boolean {
        return checkFiles(GENY_FILES) || checkFiles(ANDY_FILES)
                || checkFiles(NOX_FILES) || checkFiles(PIPES_FILES)
                || checkQEmuDrivers() || checkFiles(X86_FILES)
    }

    internal fun checkPackageName(): Boolean {
        return context.isPackageInstalledStartWith(EMULATOR_PACKAGES)
    }

    /**
     * True once any one path exists; an empty list gives false.
     */
    internal fun checkFiles(targets: List<String>) = targets.any { EtherFile(it).exists() }

    // Looks for the QEMU "goldfish" driver in the first KB of the driver/cpu info files
    internal fun checkQEmuDrivers(): Boolean = runCatching {
        // Files are tried in list order, and the first whose first kilobyte contains goldfish ends
        // the scan with true.
        DRIVERS_FILES.any {
            val exists = it.exists()
            val canRead = exists and it.canRead()
            // Only the first 1024 bytes are examined; bytes the read leaves unfilled stay zero and
            // decode to NUL characters, which cannot form goldfish.
            val bytes = ByteArray(1024)
            // A file that does not exist or is unreadable is skipped; any other exception
            // ends the whole check as false, including for the files not yet tried.
            if (!canRead) return@any false
            EtherFileInputStream(it).readAndClose(bytes)
            val hasGoldfish = String(bytes, Charsets.UTF_8).contains("goldfish")
            // canRead is already true at this point, so the result equals hasGoldfish.
            canRead and hasGoldfish
        }
    }.getOrDefault(false)

    private companion object {
        val GENY_FILES = listOf("/dev/socket/genyd", "/dev/socket/baseband_genyd")
        val ANDY_FILES = listOf("fstab.andy", "ueventd.andy.rc")
        val NOX_FILES = listOf("fstab.nox", "init.nox.rc", "ueventd.nox.rc")
        val PIPES_FILES = listOf("/dev/socket/qemud", "/dev/qemu_pipe")
        // These File objects are created once for the companion and shared by every instance,
        // while the path-string lists are wrapped in new EtherFile objects on each checkFiles
        // call.
        val DRIVERS_FILES = listOf(EtherFile("/proc/tty/drivers"), EtherFile("/proc/cpuinfo"))
        val X86_FILES = listOf(
            "ueventd.android_x86.rc",
            "x86.prop",
            "ueventd.ttVM_x86.rc",
            "init.ttVM_x86.rc",
            "fstab.ttVM_x86",
            "fstab.vbox86",
            "init.vbox86.rc",
            "ueventd.vbox86.rc"
        )
        val EMULATOR_PACKAGES = listOf(
            "com.google.android.launcher.layouts.genymotion",
            "com.bluestacks.",
            "com.bignox.",
            "com.vphone.",
            "com.nox.mopen.app",
            "me.haima.",
            "cn.itools.",
            "com.kop.",
            "com.kaopu.",
            "com.microvirt.",
        )
        // Markers compared with SystemBuild fields in checkBasic; GENERIC serves as a prefix for
        // fingerprint, brand and device, and GOOGLE_SDK is matched against both model and product.
        const val GENERIC = "generic"
        const val GOOGLE_SDK = "google_sdk"
        const val DROID4X = "droid4x"
        const val EMULATOR = "Emulator"
        const val ANDROID_SDK_BUILT_FOR_X86 = "Android SDK built for x86"
        const val GENYMOTION = "Genymotion"
        const val GOLDFISH = "goldfish"
        const val VBOX86 = "vbox86"
        const val SDK = "sdk"
        const val SDK_X86 = "sdk_x86"
        const val VBOX86P = "vbox86p"
        const val NOX = "nox"
    }
}
