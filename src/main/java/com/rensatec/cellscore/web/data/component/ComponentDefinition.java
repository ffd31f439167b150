/*
 * Holds one declared component: its tag, its UI or DATA type, and its own copy of the property
 * map.
 */
package com.rensatec.cellscore.web.data.component;

import java.util.HashMap;
import java.util.Map;

/**
 * A component a route JSON declares: {"tag", "type" (UI or DATA), "properties": {...}}.
 */
public class ComponentDefinition {
    public enum ComponentType { UI, DATA }

    private final String mTag;
    private final ComponentType mType;
    private final Map<String, Object> mProperties;

    public ComponentDefinition(String tag, ComponentType type, Map<String, Object> properties) {
        mTag = tag;
        mType = type;
        // Copies the map so later changes to the caller's map do not reach this definition; a null
        // map throws here.
        mProperties = new HashMap<>(properties);
    }

    public String tag() {
        return mTag;
    }

    public ComponentType type() {
        return mType;
    }

    public Map<String, Object> properties() {
        return mProperties;
    }

    /**
     * Keeps tag and type and uses a copy of the new properties.
     */
    public ComponentDefinition from(Map<String, Object> properties) {
        return new ComponentDefinition(mTag, mType, properties);
    }
}
