package com.rensatec.cellscore.permission;

import android.app.Activity;

import com.rensatec.androidtoolkit.plugin.permission.PermissionManager;
import com.rensatec.androidtoolkit.plugin.permission.PermissionReport;
import com.rensatec.androidtoolkit.plugin.permission.PermissionResultListener;
import com.rensatec.cellscore.channel.model.Reaction;
import com.rensatec.cellscore.pubsub.PubSubMessage;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.Observable;

/**
 * Class PermissionHandler.
 *
 */
public class PermissionHandler {

    /**
     * These are PublishRelays, so a subscriber sees only results dispatched after it subscribes; a
     * result kept while dispatching is disabled is sent out on enable().
     */
    private PublishRelay<PermissionResult> mGrantedSubject = PublishRelay.create();
    private PublishRelay<PermissionResult> mDeniedSubject = PublishRelay.create();

    /**
     * This starts as false, so results that arrive before the first enable() are held rather than
     * dispatched.
     */
    private boolean mCanDispatch;

    // The instance where the last response is saved to be sent later.
    // We assume that applications will only need the last appropriate answer in the application.
    // if this is assumed, the variable does not need to be an array.
    private PermissionResult mReportSaved;

    /**
     * Enable the dispatch of the pending permission response (to be executed only in cases where
     * the permissions are requested in an activity and the response is pending), it is dispatched
     * the last response of the permissions and discarding all the previous ones.
     */
    public void enable() {
        // The flag is set before the saved result is dispatched, and the slot is then cleared so
        // that result is delivered only once.
        mCanDispatch = true;
        if (mReportSaved != null) {
            dispatch(mReportSaved);
            mReportSaved = null;
        }
    }

    /**
     * Disable the permission response dispatcher, in the case that an activity is loaded that
     * requests permissions the response is stored waiting for the activity to process it.
     */
    public void disable() {
        mCanDispatch = false;
    }

    public Observable<PermissionResult> granted() {
        return mGrantedSubject;
    }

    public Observable<PermissionResult> denied() {
        return mDeniedSubject;
    }

    /**
     * Request the permissions defined in the current reaction.
     *
     * @param activity   The activity that will request the permission.
     * @param reaction   The current reaction.
     * @param pubSubMessage The message attached to the permission result.
     */
    public void request(Activity activity, final Reaction reaction, final PubSubMessage pubSubMessage) {
        PermissionManager.request(activity, reaction.getPermissionsNeeded(), new PermissionResultListener() {
            @Override
            public void onRequestPermissionFinish(PermissionReport report) {
                // The result is routed through the dispatch flag when the callback runs, not when
                // the request is made, so a disable() in between holds the result back.
                handleResult(reaction, pubSubMessage, report);
            }
        });
    }

    private void handleResult(Reaction reaction, PubSubMessage pubSubMessage, PermissionReport report) {
        PermissionResult result = convert(report);
        result.setReaction(reaction);
        result.setPubSubMessage(pubSubMessage);

        if (mCanDispatch) {
            dispatch(result);
        } else {
            // Only one result is kept; a newer one arriving while disabled replaces the older,
            // which is then never delivered.
            mReportSaved = result;
        }
    }

    private void dispatch(PermissionResult result) {
        // Any result with a denied permission goes only to the denied stream; a result reaches the
        // granted stream only when areAllGranted() is true.
        if (result.areAllGranted()) {
            mGrantedSubject.accept(result);
        } else {
            mDeniedSubject.accept(result);
        }
    }

    private PermissionResult convert(PermissionReport report) {
        PermissionResult result = new PermissionResult(report.getGranted(), report.getDenied());
        result.setHasPermanentlyDeniedAnyPermission(report.hasPermanentlyDeniedAnyPermission());
        return result;
    }

}
