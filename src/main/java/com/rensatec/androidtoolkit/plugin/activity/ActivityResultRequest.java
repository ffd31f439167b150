/*
 * Builder that collects an action, an optional MIME type, extras and a listener; start turns them
 * into an implicit intent and hands it to HeadlessFragment, which reports the result.
 */
package com.rensatec.androidtoolkit.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensatec.androidtoolkit.plugin.HeadlessFragment;

/**
 * Starts an activity for a result: RESULT_OK goes to onSuccess, anything else to onCancel.
 */
public class ActivityResultRequest {

    private String mAction;
    private String mType;
    private Bundle mExtras;
    private ActivityResultListener mListener;

    public static ActivityResultRequest create() {
        return new ActivityResultRequest();
    }

    public ActivityResultRequest action(String action) {
        mAction = action;
        return this;
    }

    public ActivityResultRequest type(String type) {
        mType = type;
        return this;
    }

    public ActivityResultRequest extras(Bundle extras) {
        mExtras = extras;
        return this;
    }

    public ActivityResultRequest listener(ActivityResultListener listener) {
        mListener = listener;
        return this;
    }

    public void start(Activity activity) {
        // The type and extras are applied only when they were set.
        Intent intent = new Intent(mAction);
        if (mType != null) {
            intent.setType(mType);
        }
        if (mExtras != null) {
            intent.putExtras(mExtras);
        }
        // A null listener is passed on as is, and HeadlessFragment then starts the activity but
        // drops its result.
        HeadlessFragment.startForResult(activity, intent, mListener);
    }
}
