package com.rensatec.androidtoolkit.plugin.command;

import android.app.Activity;
import android.app.Application;

import com.cells.validator.ValidatorChecker;
import com.google.gson.Gson;
import com.rensatec.androidtoolkit.optional.Optional;
import com.rensatec.androidtoolkit.plugin.activity.ActivityResultRequest;
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback;
import com.rensatec.androidtoolkit.plugin.response.Errors;

/**
 * One call of a plugin command. The manager fills the protected fields, parses the params into
 * the params class, checks them with the validator and then calls {@link #execute}.
 *
 * @param <T> the params class; Void for none.
 */
public abstract class AbstractCommand<T> {

    /** execute runs on the main thread. */
    public static final int MODE_MAIN_THREAD = 1;
    /** execute runs on a background thread (blocking work such as HTTP). */
    public static final int MODE_BACKGROUND = 2;

    private final Class<T> mParamsClass;
    private final ValidatorChecker<T> mValidator;
    private final int mMode;

    protected ActivityContainer mActivityContainer;
    protected Application mApplication;
    protected Gson mGson;

    public AbstractCommand(Class<T> paramsClass) {
        this(paramsClass, null, MODE_MAIN_THREAD);
    }

    public AbstractCommand(Class<T> paramsClass, ValidatorChecker<T> validator) {
        this(paramsClass, validator, MODE_MAIN_THREAD);
    }

    public AbstractCommand(Class<T> paramsClass, int mode) {
        this(paramsClass, null, mode);
    }

    private AbstractCommand(Class<T> paramsClass, ValidatorChecker<T> validator, int mode) {
        mParamsClass = paramsClass;
        mValidator = validator;
        mMode = mode;
    }

    public abstract void execute(T params, CommandCallback callback);

    public void setUp(Application application, ActivityContainer activityContainer, Gson gson) {
        mApplication = application;
        mActivityContainer = activityContainer;
        mGson = gson;
    }

    public Class<T> getParamsClass() {
        return mParamsClass;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * @return true when the command answers more than once (an event per update).
     */
    public boolean isContinuous() {
        return false;
    }

    /**
     * @return false when a validator is set and rejects the params.
     */
    public boolean isValid(T params) {
        return mValidator == null || mValidator.isValid(params);
    }

    protected void requestActivityResult(ActivityResultRequest request, CommandCallback callback) {
        Optional<Activity> activity = mActivityContainer.get();
        if (!activity.isPresent()) {
            if (callback != null) {
                callback.sendError(Errors.ErrorNotAvailable);
            }
            return;
        }
        request.start(activity.get());
    }

    /**
     * The activity in front, if any.
     */
    public interface ActivityContainer {
        Optional<Activity> get();
    }
}
