/*
 * Logs through android.util.Log only after init(true); before that, or after init(false), every
 * call does nothing. Overloads without a tag use "Tracer". Messages pass through String.valueOf,
 * so a null message is logged as "null" instead of failing.
 */
package com.rensatec.androidtoolkit.utils;

import android.util.Log;

/**
 * Log facade of the toolkit: nothing is written until {@link #init(boolean)} enables it.
 */
public final class Tracer {

    private static final String DEFAULT_TAG = "Tracer";

    /**
     * A process-wide switch shared by every caller; it defaults to false, so logs sent before init
     * are dropped.
     */
    private static boolean sEnabled;

    private Tracer() {
    }

    public static void init(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (sEnabled) Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        if (sEnabled) Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        if (sEnabled) Log.w(tag, String.valueOf(message));
    }

    public static void w(String message) {
        w(DEFAULT_TAG, message);
    }

    public static void e(String tag, Throwable throwable, String message) {
        if (sEnabled) Log.e(tag, String.valueOf(message), throwable);
    }

    public static void e(Throwable throwable, String message) {
        e(DEFAULT_TAG, throwable, message);
    }

    public static void e(String message) {
        // Passes a null throwable, which Log.e accepts, so only the message is logged.
        e(DEFAULT_TAG, null, message);
    }
}
