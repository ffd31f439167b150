/*
 * Keeps one reaction per page tag and owner object, flattened into one string key; iteration runs
 * in first-insertion order.
 */
package com.rensatec.cellscore.reactor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reactions keyed by page tag and owner (the activity or fragment that shows the page).
 */
public class ReactionContainer<T> {
    private final Map<String, T> mReactions = new LinkedHashMap<>();

    private static String key(String tag, Object owner) {
        // Uses the identity hash rather than equals, so owners that compare equal still get
        // separate entries: tag home with hash 42 gives the key home@42.
        return tag + "@" + System.identityHashCode(owner);
    }

    public void put(String tag, Object owner, T reaction) {
        mReactions.put(key(tag, owner), reaction);
    }

    public T get(String tag, Object owner) {
        return mReactions.get(key(tag, owner));
    }

    public boolean containsPage(String tag, Object owner) {
        return mReactions.containsKey(key(tag, owner));
    }

    public void remove(String tag, Object owner) {
        mReactions.remove(key(tag, owner));
    }

    /**
     * These are live views of the map, so removing through them changes the container.
     */
    public Set<Map.Entry<String, T>> entrySet() {
        return mReactions.entrySet();
    }

    public Collection<T> values() {
        return mReactions.values();
    }
}
