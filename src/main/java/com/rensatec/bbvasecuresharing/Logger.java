package com.rensatec.bbvasecuresharing;

import android.util.Log;

/**
 * Error log of the store; the message may be null (an exception's message).
 */
class Logger {

    private Logger() {
    }

    static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
