package com.rensatec.cells.component.kit.properties;

import io.reactivex.functions.Consumer;

/**
 * Observer of dynamic javaBeans properties that emits a token for every value that is set
 * on its respective property
 */
public interface RxDynamicPropertyObserver {

    /**
     * Set a reaction to a property when it becomes valid.
     *
     * @param key Key of the property
     * @param predicate to apply when las property is set
     */
    <T> void newProperty(String key, Consumer<T> predicate);
}
