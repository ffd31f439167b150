/* Stand-in for the Adobe mobile SDK, which no registry serves: only the members the app calls; it keeps what it is given. */
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.Map;

public final class MobileCore {
    static Application application;
    static LoggingMode logLevel;
    static String configuration;
    static boolean started;
    static boolean lifecycleRunning;
    static Map<String, String> lifecycleData;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    public static void start(AdobeCallback<?> callback) {
        started = true;
        callback.call(null);
    }

    /**
     * Only records the id, and later configure calls overwrite it; the real SDK fetches the app's
     * remote configuration for this id.
     */
    public static void configureWithAppID(String appId) {
        configuration = appId;
    }

    public static void configureWithFileInAssets(String fileName) {
        configuration = fileName;
    }

    public static void configureWithFileInPath(String filePath) {
        configuration = filePath;
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        lifecycleRunning = true;
        lifecycleData = additionalContextData;
    }

    public static void lifecyclePause() {
        lifecycleRunning = false;
    }
}
