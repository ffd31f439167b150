/*
 * Ties a GlobalReaction to an Android lifecycle and adds runtime permission handling for reactions
 * that declare permissions. create(owner) binds actions and then observes the owner. Start, stop
 * and destroy events then drive subscription, permission result listening, and removal of private
 * channels and page components. Reactions with permissions go through PermissionHandler and run
 * only when a grant comes back.
 */
package com.rensatec.cellscore.reactor;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.rensatec.androidtoolkit.utils.Tracer;
import com.rensatec.cellscore.app.ComponentManager;
import com.rensatec.cellscore.channel.container.ActionReactionContainer;
import com.rensatec.cellscore.channel.model.Channel;
import com.rensatec.cellscore.channel.model.Reaction;
import com.rensatec.cellscore.permission.PermissionHandler;
import com.rensatec.cellscore.permission.PermissionResult;
import com.rensatec.cellscore.pubsub.PubSubMessage;

import io.reactivex.disposables.Disposable;

public abstract class PageReaction extends GlobalReaction implements ActionReactionContainer, LifecycleObserver {
    private static final String TAG = "PageReaction";

    private PermissionHandler mPermissionHandler = new PermissionHandler();
    protected LifecycleOwner mLifeCycleOwner;

    /**
     * Also registers the activity as a page component under the given id, so reactions can target
     * it.
     */
    public void setActivity(String activityId, Activity activity) {
        mActivity = activity;
        addComponent(activityId, mActivity);
    }

    public void create(LifecycleOwner owner) {
        mLifeCycleOwner = owner;
        // Actions are bound before observing, because adding the observer replays lifecycle events
        // the owner has already reached, such as ON_START.
        super.create();
        mLifeCycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        super.onStart();
        // Permission results share the reactions' composite, so onStop disposes both.
        Disposable granted = mPermissionHandler.granted().subscribe(permissionResult -> onPermissionGranted(permissionResult));
        Disposable denied = mPermissionHandler.denied().subscribe(permissionResult -> onPermissionDenied(permissionResult));
        mCompositeDisposable.addAll(granted, denied);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // The handler is enabled only between resume and pause.
        mPermissionHandler.enable();
        //When the activity return to front, discover permissions granted or denied
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        mPermissionHandler.disable();
        //When the activity go to background, unsubscribe to permissions granted or denied
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        Tracer.d(TAG, "[" + getClass().getSimpleName() + "] onStop() called");
        if (mIsStarted) {
            mIsStarted = false;
            if (mCompositeDisposable != null) {
                // clear disposes the subscriptions but keeps the composite usable; resetting
                // mIsStarted lets the next ON_START subscribe again.
                mCompositeDisposable.clear();
            }
            mPermissionHandler.disable();
            //When the activity stops, unsubscribe from reactions
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Only channels created through when are removed; channels registered through writeOn or
        // reactTo stay with the controller.
        for (Channel channel : mPageChannels) {
            mPubSubController.removeChannel(channel.getName());
        }
        ComponentManager.clearScreen(mPageId);
        mLifeCycleOwner.getLifecycle().removeObserver(this);
        // Releases the activity reference once the observer is detached.
        mActivity = null;
    }

    @Override
    void handleReaction(PubSubMessage pubSubMessage, Reaction reaction) {
        // With no permissions needed, the reaction runs immediately, as in the base class.
        if (reaction.getPermissionsNeeded() == null) {
            executeReaction(reaction, pubSubMessage);
        } else {
            requestPermission(reaction, pubSubMessage);
        }
    }

    private void requestPermission(final Reaction reaction, PubSubMessage pubSubMessage) {
        // The channel is cleaned before asking, and the message travels with the request, so the
        // grant path runs with the original payload.
        mPubSubController.cleanChannel(reaction.getChannel().getName());
        mPermissionHandler.request(mActivity, reaction, pubSubMessage);
    }

    private void onPermissionGranted(PermissionResult permissionResult) {
        executeReaction(permissionResult.getReaction(), permissionResult.getPubSubMessage());
    }

    /**
     * Empty hook; subclasses override it to respond to a refusal.
     */
    protected void onPermissionDenied(PermissionResult permissionResult) {
    }
}
