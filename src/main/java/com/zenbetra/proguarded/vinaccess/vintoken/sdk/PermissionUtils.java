/*
 * Checks, for the calling context, whether the READ_PHONE_STATE or READ_LOGS permission is
 * currently granted, using ContextCompat.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

	private PermissionUtils() {
	}

	public static boolean hasPhoneStatePermission(Context context) {
		return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
	}	

	/**
	 * True only when the check reports PERMISSION_GRANTED; any other result counts as not granted.
	 */
	private static boolean hasPermission(Context context, String permission){
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@SuppressLint("InlinedApi")
	public static boolean hasReadLogsPermission(Context context) {
		return hasPermission(context, Manifest.permission.READ_LOGS);
	}	

}
