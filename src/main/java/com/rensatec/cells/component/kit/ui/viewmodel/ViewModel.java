/*
 * An AndroidViewModel that takes component properties in two forms. newProperty(key) creates
 * LiveData for the view to observe, and newProperty(key, consumer) registers a callback.
 * setProperty looks the key up in both maps and feeds each match, so one key can drive both, and
 * unknown keys are ignored. dispose, also run from onCleared, drops only the callbacks.
 */
package com.rensatec.cells.component.kit.ui.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.rensatec.cells.component.kit.common.Component;
import com.rensatec.cells.component.kit.properties.RxDynamicPropertyObserver;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Model of a UI component. Its properties are live data the view observes, or reactions a
 * property binder sets up for the view; {@link #setProperty} reaches both.
 */
public abstract class ViewModel extends AndroidViewModel implements Component, RxDynamicPropertyObserver {

    private final Map<String, MutableLiveData<Object>> mProperties = new HashMap<>();
    private final Map<String, Consumer<Object>> mBindings = new HashMap<>();
    /**
     * Stays empty until setId; CellsViewModelProviders sets it to the view id's number.
     */
    private String mId = "";

    public ViewModel(Application application) {
        super(application);
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @SuppressWarnings("unchecked")
    protected <T> MutableLiveData<T> newProperty(String key) {
        MutableLiveData<T> property = new MutableLiveData<>();
        // A second call with the same key replaces the entry, so setProperty then reaches only the
        // newest LiveData.
        mProperties.put(key, (MutableLiveData<Object>) property);
        return property;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void newProperty(String key, Consumer<T> predicate) {
        mBindings.put(key, (Consumer<Object>) predicate);
    }

    @Override
    public <T> void setProperty(String key, T value) {
        MutableLiveData<Object> property = mProperties.get(key);
        if (property != null) {
            // LiveData.setValue must run on the main thread; called from another thread it throws.
            property.setValue(value);
        }
        Consumer<Object> binding = mBindings.get(key);
        if (binding != null) {
            try {
                binding.accept(value);
            } catch (Exception e) {
                // Consumer.accept declares Exception, so a failure is wrapped unchecked, and
                // setProperties stops at that entry.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void setProperties(Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            setProperty(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void dispose() {
        mBindings.clear();
    }

    @Override
    protected void onCleared() {
        dispose();
    }
}
