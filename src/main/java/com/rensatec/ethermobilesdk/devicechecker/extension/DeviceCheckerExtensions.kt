/*
 * Context and String helpers for the device checks: package lookups, case-insensitive matching,
 * this app's process ids, Play services state and the SafetyNet client. Failures are raised as a
 * DeviceCheckerException that carries an ErrorType.
 */
package com.rensatec.ethermobilesdk.devicechecker.extension

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetClient
import com.rensatec.ethermobilesdk.devicechecker.exception.DeviceCheckerException
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.ErrorType
import java.util.Locale

/**
 * True when an installed package name starts with one of the prefixes.
 */
fun Context.isPackageInstalledStartWith(prefixes: List<String>): Boolean =
    packageManager.getInstalledPackages(0).any { info -> prefixes.any { info.packageName.startsWith(it) } }

/**
 * getPackageInfo throws NameNotFoundException for an absent package; that exception becomes false.
 */
fun Context.isPackageInstalled(packageName: String): Boolean = try {
    packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/**
 * Both sides are lowercased with Locale.ROOT, so "QEMU".toLowerCaseContains("emu") is true on any
 * device locale.
 */
fun String.toLowerCaseContains(other: String): Boolean =
    lowercase(Locale.ROOT).contains(other.lowercase(Locale.ROOT))

/**
 * The pids of this app's running processes.
 */
fun Context.getAppPid(): Iterable<Int> =
    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses.orEmpty().map { it.pid }

/**
 * Only null throws, as UnknownError with API_KEY_MISSING. Any non-null key, even an empty one,
 * passes through.
 */
fun String?.apiKeyOrException(): String = this ?: throwError(ErrorType.UnknownError(API_KEY_MISSING))

fun Context.isGooglePlayServicesAvailable(): Boolean =
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS

fun Context.safetyNetClient(): SafetyNetClient = SafetyNet.getClient(this)

/**
 * Returning Nothing lets it stand on the right of an elvis operator, as in apiKeyOrException.
 */
fun throwError(error: ErrorType): Nothing = throw DeviceCheckerException(error)

private const val API_KEY_MISSING = "SafetyNet api key not set"
