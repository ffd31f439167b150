/*
 * Decides whether the device looks rooted by running a chain of independent heuristics on the IO
 * dispatcher: known root and tampering packages, su binaries on disk, getprop values, mount flags
 * of system directories, shell lookups of su, and test-keys build tags. Several checks start shell
 * processes through Runtime.exec and parse their text output. Every probe swallows its own
 * failures, so an unavailable command simply counts as not rooted.
 */
package com.rensatec.ethermobilesdk.devicechecker.root

import android.content.Context
import com.rensatec.ethermobilesdk.devicechecker.extension.isPackageInstalled
import com.rensatec.ethermobilesdk.devicechecker.util.EtherFile
import com.rensatec.ethermobilesdk.devicechecker.util.SystemBuild
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Scanner

class RootApi(
    private val context: Context
) {
    suspend fun isRoot(): Boolean = withContext(Dispatchers.IO) {
        // The when stops at the first heuristic that fires, so the package and file checks run
        // before any process is spawned.
        when {
            isAnyPackageInstalled(ROOT_APP_PACKAGES) -> true

            isAnyPackageInstalled(DANGEROUS_APP_PACKAGES) -> true

            isSuPathFound() -> true

            isDangerousPropertiesFound() -> true

            isNotWritablePathFound() -> true

            isRuntimeCommandExecutionFound(arrayOf(WHICH, SU)) -> true

            isRuntimeCommandExecutionFound(arrayOf(PATH_SYSTEM_XBIN_WHICH, SU)) -> true

            isRootTagFound() -> true

            else -> false
        }
    }

    /**
     * A null tags value counts as not rooted, and a tags string containing test-keys counts as
     * rooted.
     */
    internal fun isRootTagFound(): Boolean = SystemBuild.tags?.run {
        isNotEmpty() && contains(TEST_KEYS)
    } ?: false

    /**
     * Matches each getprop line against the expected key and bracketed value. For example
     * "[ro.debuggable]: [1]" contains both "ro.debuggable" and "[1]" and returns true at once. If
     * getprop fails, propsLines is null and the result is false.
     */
    internal fun isDangerousPropertiesFound(): Boolean {
        val propsLines = commandExecution(GET_PROP)

        var found = false

        val props = mutableMapOf(
            RO_DEBUGGABLE to 1,
            RO_SECURE to 0
        )

        propsLines?.forEach { line ->
            props.keys.any { key ->
                if (line.contains(key) && line.contains(
                        buildString {
                            append("[")
                            append(props[key])
                            append("]")
                        }
                    )
                ) {
                    found = true
                    return@any true
                }

                return@any false
            }

            if (found) {
                return true
            }
        }

        return found
    }

    // Runs the command and returns its output split into lines, or null on failure.
    internal fun commandExecution(command: String): Array<String>? = runCatching {
        Runtime.getRuntime().exec(command).inputStream?.run {
            Scanner(this).apply {
                useDelimiter(DELIMITER_A)
            }.next()
        }?.split(
            regex = Regex(LINE_BREAK)
        )?.toTypedArray()
    }.getOrNull()

    internal fun isNotWritablePathFound(): Boolean {
        var found = false

        val lines = commandExecution(MOUNT)

        lines?.forEach { line ->
            val args = line.split(Regex(BLANK_SPACE))

            // A mount line like "/dev/block/dm-0 on /system type ext4 (ro,seclabel)" splits into
            // six fields, so args[2] is "/system" and args[5] is "(ro,seclabel)". Shorter lines
            // are skipped to keep index 5 in range.
            if (args.size > 5) {
                val flags = args[5]

                NOT_WRITABLE_PATH.any { path ->
                    if (path.equals(args[2], true)) {
                        // Brackets are stripped and the flags split on commas, so "(ro,seclabel)"
                        // yields "ro" and "seclabel", each compared case-insensitively with RW.
                        flags.trimStart(OPEN_BRACKET).trimEnd(CLOSE_BRACKET).split(Regex(COMMA)).forEach { flag ->
                            if (flag.equals(RW, true)) {
                                found = true
                                return@any true
                            }
                            return@forEach
                        }
                    }
                    return@any false
                }

                if (found) {
                    return true
                }
            }
            return@forEach
        }

        return found
    }

    internal fun isSuPathFound(): Boolean = SU_PATH.any { path -> EtherFile(path).exists() }

    /**
     * Reports true when the first output line of the command is non-empty. A launch failure or
     * empty output gives false, and the process is destroyed in finally whatever the outcome.
     */
    internal fun isRuntimeCommandExecutionFound(commands: Array<String>): Boolean {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(commands)
            process.run {
                BufferedReader(InputStreamReader(inputStream)).readLine()?.run {
                    isNotEmpty()
                } ?: false
            }
        } catch (e: Throwable) {
            false
        } finally {
            process?.destroy()
        }
    }

    /**
     * Asks the context whether each package is installed, stopping at the first one found.
     */
    internal fun isAnyPackageInstalled(packages: List<String>): Boolean =
        packages.any { `package` -> context.isPackageInstalled(`package`) }

    private companion object {
        const val RW = ""
        const val SU = ""
        const val WHICH = "which"
        const val MOUNT = "mount"

        const val DELIMITER_A = ""

        const val TEST_KEYS = "test-keys"

        const val BLANK_SPACE = " "
        const val COMMA = ","
        const val LINE_BREAK = "\n"

        const val PATH_SYSTEM_XBIN_WHICH = "/system/xbin/$WHICH"

        const val OPEN_BRACKET = '('
        const val CLOSE_BRACKET = ')'

        const val GET_PROP = "getprop"
        const val RO_DEBUGGABLE = "ro.debuggable"
        const val RO_SECURE = "ro.secure"

        /**
         * Candidate su binary and Superuser APK locations; existence of any one of them is enough
         * for isSuPathFound.
         */
        val SU_PATH = listOf(
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/sbin/su",
            "/su/bin/su",
            "/system/bin/su",
            "/system/bin/.ext/su",
            "/system/bin/failsafe/su",
            "/system/sd/xbin/su",
            "/system/usr/we-need-root/su",
            "/system/xbin/su",
            "/system/app/Superuser.apk"
        )

        /**
         * Mount points whose read-write mounting is treated as a root signal by
         * isNotWritablePathFound.
         */
        val NOT_WRITABLE_PATH = listOf(
            "/system",
            "/system/bin",
            "/system/sbin",
            "/system/xbin",
            "/vendor/bin",
            "/sbin",
            DELIMITER_A
        )

        val DANGEROUS_APP_PACKAGES = listOf(
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro"
        )

        val ROOT_APP_PACKAGES = listOf(
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su"
        )
    }
}
