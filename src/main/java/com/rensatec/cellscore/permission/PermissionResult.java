/*
 * Holds the granted and denied names of a permission request, plus the Reaction and PubSubMessage
 * waiting on it, which are attached later through setters. areAllGranted depends only on the
 * denied list.
 */
package com.rensatec.cellscore.permission;

import com.rensatec.cellscore.channel.model.Reaction;
import com.rensatec.cellscore.pubsub.PubSubMessage;

import java.util.List;

/**
 * The answer to a permission request, with the reaction and message that wait on it.
 */
public class PermissionResult {
    private final List<String> mGranted;
    private final List<String> mDenied;
    /**
     * False until setHasPermanentlyDeniedAnyPermission is called.
     */
    private boolean mHasPermanentlyDeniedAnyPermission;
    private Reaction mReaction;
    private PubSubMessage mPubSubMessage;

    public PermissionResult(List<String> granted, List<String> denied) {
        mGranted = granted;
        mDenied = denied;
    }

    public boolean areAllGranted() {
        // An empty denied list, as in an empty request, counts as all granted; a null list throws
        // NullPointerException.
        return mDenied.isEmpty();
    }

    public void setHasPermanentlyDeniedAnyPermission(boolean value) {
        mHasPermanentlyDeniedAnyPermission = value;
    }

    public Reaction getReaction() {
        return mReaction;
    }

    public void setReaction(Reaction reaction) {
        mReaction = reaction;
    }

    public PubSubMessage getPubSubMessage() {
        return mPubSubMessage;
    }

    public void setPubSubMessage(PubSubMessage pubSubMessage) {
        mPubSubMessage = pubSubMessage;
    }
}
