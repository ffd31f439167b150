package com.rensatec.cells.component.kit.common;

import com.rensatec.androidtoolkit.utils.Tracer;
import com.rensatec.cells.component.kit.datamanager.store.VoidValue;
import com.rensatec.cells.component.kit.model.ActionSpec;
import com.rensatec.cells.component.kit.properties.RxDynamicPropertyObserver;
import com.rensatec.cellscore.app.Reactor;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common behaviour of component that can be observed for some events
 */
public abstract class ReactiveComponent implements Component, RxDynamicPropertyObserver {

    private static final String TAG = ReactiveComponent.class.getSimpleName();
    private static final VoidValue EMPTY = new VoidValue();

    private List<ActionSpecListener> mEventListeners = new ArrayList<>();
    private Map<String, PublishSubject> mProperties = new HashMap<>();
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Register a listener to events actions of the component.
     *
     * @param listener that wants to be registered
     */
    public void addOnEventListener(ActionSpecListener listener) {
        mEventListeners.add(listener);
    }

    /**
     * Remove a listener from the events actions of this component.
     *
     * @param listener that wants to be removed
     */
    public void removeListener(ActionSpecListener listener) {
        mEventListeners.remove(listener);
    }

    /**
     * Set a value on a property of the component.
     *
     * @param key   Key of the property
     * @param value value of the property
     */
    @Override
    public <T> void setProperty(String key, T value) {
        final PublishSubject<Object> objectPublishSubject = mProperties.get(key);
        if (objectPublishSubject != null) {
            objectPublishSubject.onNext(null == value ? EMPTY : value);
        } else {
            Tracer.w(TAG, "setProperty() called with: key = [" + key + "] but not found");
        }
    }

    /**
     * Binds all the component properties with the specified
     * value on the map.
     *
     * @param properties to apply to the component
     */
    @Override
    public void setProperties(Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            setProperty(entry.getKey(), entry.getValue());
        }

        onPropertiesBound();
    }

    /**
     * Apply changes over its properties. This method should be
     * called after setProperty() from the outside world
     */
    public void applyChanges() {
        onPropertiesBound();
    }

    /**
     * Set a reaction to a property when it becomes valid.
     *
     * @param key Key of the property
     * @param predicate to apply when las property is set
     */
    @Override
    public <T> void newProperty(String key, Consumer<T> predicate) {
        PublishSubject<T> reactiveProperty = PublishSubject.create();
        mProperties.put(key, reactiveProperty);

        io.reactivex.disposables.Disposable reactiveDisposable = reactiveProperty.subscribe(predicate);
        mCompositeDisposable.add(reactiveDisposable);
    }

    /**
     * Performs an action on this component.
     *
     * @param action to perform on the component
     * @param <T>    type of the action
     */
    public <T> void fire(ActionSpec<T> action) {
        propagateFire(action, null);
    }

    /**
     * Performs an action on this component with a specific value.
     *
     * @param action to perform on the component
     * @param value  of the action
     * @param <T>    type of the action
     */
    public <T> void fire(ActionSpec<T> action, T value) {
        propagateFire(action, value);
    }

    private <T> void propagateFire(ActionSpec<T> action, T value) {
        Reactor.in(getId())
                .doAction(action)
                .with(value)
                .fire();

        //Now that the fire was emitted we propagate by all
        //listeners
        for (ActionSpecListener mEventListener : mEventListeners) {
            mEventListener.onEvent(getId(), action, value);
        }
    }

    @Override
    public void dispose() {
        mCompositeDisposable.clear();
    }

    /**
     * Called after properties are bound by setProperties() or applyChanges().
     *
     * By default do nothing.
     */
    protected void onPropertiesBound() {
        // Default => nothing
    }

    public interface ActionSpecListener {
        <T> void onEvent(String componentId, ActionSpec<T> eventSpec, T value);
    }
}
