/*
 * Requests Android runtime permissions and turns their grant results into a PermissionReport.
 * request first checks which permissions are not yet held. If none are missing, it reports at once
 * with null results; otherwise it hands the request to HeadlessFragment. report sorts each
 * permission into granted or denied, and flags the report when any denied permission no longer
 * offers a rationale.
 */
package com.rensatec.androidtoolkit.plugin.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.rensatec.androidtoolkit.plugin.HeadlessFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions; permissions already granted are not asked again.
 */
public final class PermissionManager {

    private PermissionManager() {
    }

    /**
     * When every permission is already held, the listener runs synchronously before request
     * returns. Otherwise HeadlessFragment gets the original array, not just the missing names.
     */
    public static void request(Activity activity, String[] permissions, PermissionResultListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onRequestPermissionFinish(report(activity, permissions, null));
            return;
        }
        HeadlessFragment.askPermissions(activity, permissions, listener);
    }

    /**
     * @param results the grant results of the request, or null when all were granted before.
     */
    public static PermissionReport report(Activity activity, String[] permissions, int[] results) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean permanently = false;
        for (int i = 0; i < permissions.length; i++) {
            // A null results array counts every permission as granted. A results array shorter
            // than permissions counts the uncovered ones as denied: three permissions with results
            // [GRANTED] give one granted and two denied.
            if (results == null || (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED)) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // Because of the OR, one denied permission without a rationale sets the flag, and
                // no later permission can clear it.
                permanently |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        return new PermissionReport(granted, denied, permanently);
    }
}
