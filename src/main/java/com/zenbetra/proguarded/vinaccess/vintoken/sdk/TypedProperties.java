/*
 * Extends Properties with typed getters that return the caller's default when a key is absent or
 * its value fails to parse, and adds case-insensitive lookup. getInt, getLong and getBoolean match
 * keys exactly through getProperty. The Object and OrDefault getters go through
 * getStringOrDefault, so they also match keys that differ only in case. Setters store numbers as
 * decimal strings, so the getters can read them back.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties class with typed getters and setters and case-insensitive key lookup.
 */
public class TypedProperties extends Properties {
    private static final long serialVersionUID = 8161443868325335283L;

    public TypedProperties() {
        super();
    }

    public TypedProperties(Properties props) {
        super();
        putAll(props);
    }

    public int getInt(String key, int defaultValue) {
        int result = defaultValue;
        String tmp = getProperty(key);
        if (tmp != null) {
            try {
                result = Integer.parseInt(tmp);
            } catch (NumberFormatException e) {
                // do nothing - return default value
            }
        }
        return result;
    }

    public long getLong(String key, long defaultValue) {
        long result = defaultValue;
        String tmp = getProperty(key);
        if (tmp != null) {
            try {
                result = Long.parseLong(tmp);
            } catch (NumberFormatException e) {
                // do nothing - return default value
            }
        }
        return result;
    }

    public Boolean getBooleanObject(String name, Boolean defaultValue) {
        Boolean result;
        String value = getString(name);
        if (value != null) {
            // Any present value becomes a Boolean decided by ValueParser.isTrueValue; only an
            // absent key yields the default.
            result = ValueParser.isTrueValue(value);
        } else {
            result = defaultValue;
        }
        return result;
    }

    public Integer getIntegerObject(String name, Integer defaultValue) {
        Integer result = defaultValue;
        String value = getString(name);
        if (value != null) {
            try {
                result = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                // just return default value
            }
        }

        return result;
    }

    public Long getLongObject(String name, Long defaultValue) {
        Long result = defaultValue;
        String value = getString(name);
        if (value != null) {
            try {
                result = Long.valueOf(value);
            } catch (NumberFormatException e) {
                // just return default value
            }
        }

        return result;
    }

    public String getString(String name) {
        return getStringOrDefault(name, null);
    }

    public String getStringOrDefault(String name, String defaultValue) {
        String fromRegKey = getProperty(name);
        if (fromRegKey != null) {
            return fromRegKey;
        }
        // The exact lookup also consults the defaults chain, but this scan covers only entries
        // stored directly here and casts keys and values to String. If two keys differ only in
        // case, hash iteration order picks the winner.
        for (Map.Entry<Object, Object> entry : entrySet()) {
            String key = (String) entry.getKey();
            if (name.equalsIgnoreCase(key)) {
                return (String) entry.getValue();
            }
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        String tmp = getProperty(key);
        if (tmp != null) {
            result = ValueParser.isTrueValue(tmp);
        }
        return result;
    }

    public int getIntOrDefault(String name, int defaultValue) {
        // Unboxing is safe here because the default passed in is non-null, so getIntegerObject
        // never returns null; a stored value of "abc" returns defaultValue.
        return getIntegerObject(name, defaultValue);
    }

    public long getLongOrDefault(String name, long defaultValue) {
        return getLongObject(name, defaultValue);
    }

    public boolean containsKeyIgnoreCase(String key) {
        if (containsKey(key)) {
            return true;
        }

        // The raw cast assumes every key is a String; a non-String key would throw
        // ClassCastException here. Unlike getProperty, this check ignores the defaults chain.
        for (String tmp : (Set<String>) (Set) keySet()) {
            if (key.equalsIgnoreCase(tmp)) {
                return true;
            }
        }

        return false;
    }

    public boolean getBooleanOrDefault(String name, boolean defaultValue) {
        return getBooleanObject(name, defaultValue);
    }

    public Object setInt(String name, int value) {
        // Returns the previous value for the exact key, or null if there was none.
        return setProperty(name, Integer.toString(value));
    }

    public Object setLong(String name, long value) {
        return setProperty(name, Long.toString(value));
    }
}
