package com.rensatec.cellscore.app;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.rensatec.cells.component.kit.ui.helper.ContextHelper;
import com.rensatec.cells.component.kit.ui.viewmodel.ViewModel;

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

    /**
     * The model of the view with the given id, kept by the fragment being created or else by the
     * context's activity, so views with the same id share it. Its component id is the view id's
     * number, as components are looked up. A context without an owner gets a new model.
     */
    public static <T extends ViewModel> T of(int viewId, Context context, Class<T> modelClass) {
        Application app = (Application) context.getApplicationContext();
        ViewModelStoreOwner owner = sCurrentCreatingFragment != null ? sCurrentCreatingFragment : storeOwner(context);
        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(app);
        T model = owner != null
                ? new ViewModelProvider(owner, factory).get(modelClass.getName() + ":" + viewId, modelClass)
                : factory.create(modelClass);
        model.setId(String.valueOf(viewId));
        return model;
    }

    private static ViewModelStoreOwner storeOwner(Context context) {
        LifecycleOwner owner = ContextHelper.getOwner(context);
        return owner instanceof ViewModelStoreOwner ? (ViewModelStoreOwner) owner : null;
    }
}
