/*
 * Splits a command into asking for permissions and then running. execute stores the params and
 * callback in fields and asks PermissionManager, with this object as listener, on the activity in
 * front. onRequestPermissionFinish later runs executeWithPermissionsGranted, which reads those
 * fields.
 */
package com.rensatec.androidtoolkit.plugin.command;

import android.app.Activity;

import com.rensatec.androidtoolkit.optional.Optional;
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback;
import com.rensatec.androidtoolkit.plugin.permission.PermissionManager;
import com.rensatec.androidtoolkit.plugin.permission.PermissionReport;
import com.rensatec.androidtoolkit.plugin.permission.PermissionResultListener;
import com.rensatec.androidtoolkit.plugin.response.Errors;

/**
 * A command that runs only once its permissions are granted; otherwise it answers
 * {@link Errors#ErrorPermissionDenied}.
 */
public abstract class PermissionCommand<T> extends AbstractCommand<T> implements PermissionResultListener {

    private final String[] mPermissions;

    protected T mParams;
    protected CommandCallback mCommandCallback;

    public PermissionCommand(Class<T> paramsClass, int mode, String... permissions) {
        super(paramsClass, mode);
        mPermissions = permissions;
    }

    public PermissionCommand(Class<T> paramsClass, String[] permissions) {
        super(paramsClass);
        mPermissions = permissions;
    }

    @Override
    public void execute(T params, CommandCallback callback) {
        // These are stored before the request because the answer comes in a later callback that
        // carries only the report.
        mParams = params;
        mCommandCallback = callback;
        Optional<Activity> activity = mActivityContainer.get();
        if (!activity.isPresent()) {
            // Without an activity no permission can be asked, so the command ends here.
            callback.sendError(Errors.ErrorNotAvailable);
            return;
        }
        PermissionManager.request(activity.get(), mPermissions, this);
    }

    @Override
    public void onRequestPermissionFinish(PermissionReport report) {
        // Any denied permission fails the whole command: asking for camera and location with only
        // camera granted answers ErrorPermissionDenied.
        if (report.getDenied().isEmpty()) {
            executeWithPermissionsGranted();
        } else {
            mCommandCallback.sendError(Errors.ErrorPermissionDenied);
        }
    }

    protected abstract void executeWithPermissionsGranted();
}
