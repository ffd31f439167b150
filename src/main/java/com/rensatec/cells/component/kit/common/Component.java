package com.rensatec.cells.component.kit.common;

import java.util.Map;

/**
 * Common behaviour of component that can be observed for some events
 */
public interface Component extends Disposable {

    /**
     * Return the component unique id.
     *
     * @return current component id
     */
    String getId();

    /**
     * Set a value on a property of the component.
     *
     * @param key Key of the property
     * @param value value of the property
     */
    <T> void setProperty(String key, T value);

    /**
     * Binds all the component properties with the specified
     * value on the map.
     *
     * @param properties to apply
     */
    void setProperties(Map<String, Object> properties);

}
