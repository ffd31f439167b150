/*
 * Exposes one shared, mutable TypedProperties instance through a public static field.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class PropertiesHolder {
    public static TypedProperties settings = new TypedProperties();
}
