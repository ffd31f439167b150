package com.rensatec.ethermobilesdk.devicechecker.util

import android.content.pm.PackageInfo

/**
 * The parts of a PackageInfo the checkers read.
 */
class EtherPackageInfo(packageInfo: PackageInfo) {
    val requestPermission: Array<String>? = packageInfo.requestedPermissions
}
