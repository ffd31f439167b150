package com.rensatec.cellscore.reactor;

import com.rensatec.cellscore.helper.Supplier;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps page tags to the suppliers of their reactions, and holds the global reactions.
 */
public class PageReactionManager {
    private final Map<String, Supplier<? extends PageReaction>> mPages = new HashMap<>();
    private final Map<String, Supplier<GlobalReaction>> mGlobals = new HashMap<>();

    public void add(String tag, Supplier<? extends PageReaction> supplier) {
        mPages.put(tag, supplier);
    }

    public void addGlobal(String tag, Supplier<GlobalReaction> supplier) {
        mGlobals.put(tag, supplier);
    }

    /**
     * A new reaction for the tag, or null when no supplier is registered.
     */
    public PageReaction get(String tag) {
        Supplier<? extends PageReaction> supplier = mPages.get(tag);
        return supplier == null ? null : supplier.get();
    }

    public Map<String, Supplier<GlobalReaction>> getGlobals() {
        return mGlobals;
    }
}
