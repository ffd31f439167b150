package com.rensatec.androidtoolkit.plugin.activity;

import android.content.Intent;

/**
 * Gets the result of an activity started with {@link ActivityResultRequest}.
 */
public interface ActivityResultListener {

    void onSuccess(Intent data);

    void onCancel();
}
