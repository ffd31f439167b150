/*
 * A ReactiveComponent that observes its owner's lifecycle from construction and disposes itself on
 * ON_DESTROY. The create, resume and pause hooks are empty, for subclasses to override.
 */
package com.rensatec.cells.component.kit.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.rensatec.cells.component.kit.common.ReactiveComponent;

/**
 * A component that follows the lifecycle of its owner and is disposed with it.
 */
public abstract class LifecycleComponent extends ReactiveComponent implements LifecycleObserver {

    public LifecycleComponent(LifecycleOwner owner) {
        // addObserver replays the states the owner has already reached, so a component built after
        // resume still gets onCreate and onResume.
        owner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
    }

    /**
     * A subclass overriding onDestroy must call super, or dispose is skipped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        dispose();
    }
}
