package com.rensatec.androidtoolkit.plugin.component;

import android.app.Application;

/**
 * What a plugin gets when it is registered.
 */
public class PluginComponentContainer {

    private final Application mApplication;

    public PluginComponentContainer(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }
}
