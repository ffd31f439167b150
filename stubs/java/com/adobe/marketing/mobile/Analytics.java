/* Stand-in for the Adobe mobile SDK, which no registry serves: only the members the app calls; it keeps what it is given. */
package com.adobe.marketing.mobile;

import java.util.UUID;

public final class Analytics {
    static boolean registered;
    private static String trackingIdentifier;

    private Analytics() {
    }

    public static void registerExtension() {
        registered = true;
    }

    /** Answers the identifier generated on the first call; fails while the extension is not registered. */
    public static synchronized void getTrackingIdentifier(AdobeCallback<String> callback) {
        if (!registered) {
            ((AdobeCallbackWithError<String>) callback).fail(new AdobeError(1, "extension not initialized"));
            return;
        }
        if (trackingIdentifier == null) {
            trackingIdentifier = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
        callback.call(trackingIdentifier);
    }
}
