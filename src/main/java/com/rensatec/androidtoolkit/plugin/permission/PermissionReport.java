/*
 * Holds the result of one permission request built by PermissionManager.report: the granted and
 * denied names in request order and one flag for permanent denial. The lists are kept exactly as
 * passed, without copying.
 */
package com.rensatec.androidtoolkit.plugin.permission;

import java.util.List;

/**
 * The permissions granted and denied by one request.
 */
public class PermissionReport {

    private final List<String> mGranted;
    private final List<String> mDenied;
    private final boolean mPermanentlyDenied;

    public PermissionReport(List<String> granted, List<String> denied, boolean permanentlyDenied) {
        mGranted = granted;
        mDenied = denied;
        mPermanentlyDenied = permanentlyDenied;
    }

    public List<String> getGranted() {
        return mGranted;
    }

    public List<String> getDenied() {
        return mDenied;
    }

    public boolean hasPermanentlyDeniedAnyPermission() {
        return mPermanentlyDenied;
    }
}
