package com.rensatec.androidtoolkit.utils;

import android.content.Context;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Id of the view resource with the given name in the context's package, 0 when there is none.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
