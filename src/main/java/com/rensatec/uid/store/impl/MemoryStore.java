/*
 * Caches the UID in front of the next store, so repeated reads skip that store until the Cache
 * expires.
 */
package com.rensatec.uid.store.impl;

import com.rensatec.uid.Cache;
import com.rensatec.uid.store.UIDStore;

/**
 * El uid se guarda en una caché, para evitar consultas innecesarias.
 */
public class MemoryStore extends UIDStore {

    private final Cache<String> mCache;

    public MemoryStore(UIDStore nextStore) {
        super(nextStore, null);
        mCache = new Cache<>();
    }

    @Override
    public void save(String uid) {

        mCache.refresh(uid);
    }

    @Override
    public String get() {

        String uid = mCache.getValue();

        if (uid == null && mNexStore != null) {
            uid = mNexStore.getUID();
            // Even a null result is cached, and refreshing resets the count and timer. A found UID
            // is then served from memory for the next 19 reads.
            save(uid);
        }

        return uid;
    }
}
