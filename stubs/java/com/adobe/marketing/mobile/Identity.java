/* Stand-in for the Adobe mobile SDK, which no registry serves: only the members the app calls; it keeps what it is given. */
package com.adobe.marketing.mobile;

import java.security.SecureRandom;

public final class Identity {
    static boolean registered;
    private static String experienceCloudId;

    private Identity() {
    }

    public static void registerExtension() {
        registered = true;
    }

    /** Answers the 38-digit id generated on the first call; fails while the extension is not registered. */
    public static synchronized void getExperienceCloudId(AdobeCallback<String> callback) {
        if (!registered) {
            ((AdobeCallbackWithError<String>) callback).fail(new AdobeError(1, "extension not initialized"));
            return;
        }
        if (experienceCloudId == null) {
            StringBuilder id = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 38; i++) {
                id.append(random.nextInt(10));
            }
            experienceCloudId = id.toString();
        }
        callback.call(experienceCloudId);
    }
}
