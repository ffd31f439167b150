package com.rensatec.androidtoolkit.plugin.permission;

/**
 * Gets the outcome of a permission request.
 */
public interface PermissionResultListener {

    void onRequestPermissionFinish(PermissionReport report);
}
