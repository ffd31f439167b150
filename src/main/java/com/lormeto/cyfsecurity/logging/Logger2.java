/*
 * Static front end over android.util.Log that drops messages below a settable level and prefixes
 * every tag with "BMP:". One shared instance holds the level.
 */
package com.lormeto.cyfsecurity.logging;

import android.util.Log;

@SuppressWarnings("unused")
public final class Logger2 {
    private final static Logger2 instance = new Logger2();

    /**
     * Starts at 5, Android's WARN, so info messages (4) are dropped while warn and error pass
     * until setLevel lowers it.
     */
    private int level = 5;

    public static void setLevel(int level) {
        instance.level = level;
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    public static void info(String tag, String msg, Throwable... t) {
        instance.log(Log.INFO, tag, msg, t);
    }

    @SuppressWarnings("SameParameterValue")
    public static void warn(String tag, @SuppressWarnings("SameParameterValue") String msg, Throwable... t) {
        instance.log(Log.WARN, tag, msg, t);
    }

    public static void error(String tag, String msg, Throwable... t) {
        instance.log(Log.ERROR, tag, msg, t);
    }

    private void log(int level, String tag, String msg, Throwable... t) {
        if (level >= this.level) {
            // For example, tag "FeistelCipher" logs as "BMP:FeistelCipher".
            String taggedMsg = prefix + ":" + tag;
            // Only the first Throwable is used, with its stack trace on a new line after the
            // message.
            if (t.length > 0) {
                Log.println(level, taggedMsg, msg + "\n" + Log.getStackTraceString(t[0]));
            } else {
                Log.println(level, taggedMsg, msg);
            }
        }
    }

    private final static String prefix = "BMP";
}
