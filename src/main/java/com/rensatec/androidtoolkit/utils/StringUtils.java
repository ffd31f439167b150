/*
 * Null-tolerant string checks: a null string counts as empty, and two nulls count as equal.
 */
package com.rensatec.androidtoolkit.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        // Null equals only null; a non-null first with a null second gives false.
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }
}
