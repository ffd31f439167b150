/*
 * Names a preferences store and the key of its UUID type entry.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class StoreConstants {

    // Preference constants
    public static final String STORE_PREFS_NAME = "STORE_PREFS";
    public static final String UUID_TYPE_KEY = "UuidType";
}
