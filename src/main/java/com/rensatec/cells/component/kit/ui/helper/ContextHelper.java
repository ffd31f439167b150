package com.rensatec.cells.component.kit.ui.helper;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.lifecycle.LifecycleOwner;

/**
 * Finds what a view's context stands for.
 */
public final class ContextHelper {

    private ContextHelper() {
    }

    /**
     * @return the lifecycle owner (activity) the context wraps, or null when there is none
     */
    public static LifecycleOwner getOwner(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof LifecycleOwner) {
                return (LifecycleOwner) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }
}
