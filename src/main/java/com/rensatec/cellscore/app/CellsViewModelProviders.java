package com.rensatec.cellscore.app;

import androidx.fragment.app.Fragment;

/**
 * Keeps the fragment that is being created, so the views it inflates can find their owner.
 */
public final class CellsViewModelProviders {
    private static Fragment sCurrentCreatingFragment;

    private CellsViewModelProviders() {
    }

    public static void setCurrentCreatingFragment(Fragment fragment) {
        sCurrentCreatingFragment = fragment;
    }

    public static void clearCurrentCreatingFragment(Fragment fragment) {
        if (sCurrentCreatingFragment == fragment) {
            sCurrentCreatingFragment = null;
        }
    }
}
