// Stand-in for Google Play services SafetyNet (play-services-safetynet is not served): only the
// members this program calls. See SafetyNetClient for what it answers.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
