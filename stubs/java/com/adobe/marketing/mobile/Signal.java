/* Stand-in for the Adobe mobile SDK, which no registry serves: only the members the app calls; it keeps what it is given. */
package com.adobe.marketing.mobile;

public final class Signal {
    static boolean registered;

    private Signal() {
    }

    public static void registerExtension() {
        registered = true;
    }
}
