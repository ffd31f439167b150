package com.rensatec.cells.component.kit.ui.helper;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.Map;

/**
 * Loads the values of dynamic properties. A property is a map with either a literal
 * {@code "value"} or the name of an app resource in {@code "resource"}.
 */
public final class PropertiesHelper {

    private PropertiesHelper() {
    }

    public static CharSequence loadString(Context context, Property property) {
        if (property.resource != null) {
            return context.getText(property.resourceId(context, "string"));
        }
        return property.value;
    }

    public static int loadColor(Context context, Property property) {
        if (property.resource != null) {
            return ContextCompat.getColor(context, property.resourceId(context, "color"));
        }
        return Color.parseColor(property.value);
    }

    public static final class Property {
        private final String value;
        private final String resource;

        private Property(String value, String resource) {
            this.value = value;
            this.resource = resource;
        }

        /**
         * @return the property of the map, or null for a null map
         */
        public static Property from(Map<String, String> map) {
            return map == null ? null : new Property(map.get("value"), map.get("resource"));
        }

        public boolean isEmpty() {
            return (value == null || value.isEmpty()) && (resource == null || resource.isEmpty());
        }

        private int resourceId(Context context, String type) {
            return context.getResources().getIdentifier(resource, type, context.getPackageName());
        }
    }
}
