/*
 * Offers a static version string that joins a version name and a build number through "%s.%d",
 * giving "1.20.37"; the class cannot be instantiated.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Holds the VinToken SDK version info
 */
public class VersionInfo {

    private static final String VERSION_FORMAT = "%s.%d";

    private VersionInfo() {
        // Private!
    }

    public static String getVersionString() {
        if (StringUtils2.isNullOrEmpty("1.20")) {
            return "";
        }

        return String.format(VERSION_FORMAT, "1.20", Integer.valueOf(37));
    }
}
