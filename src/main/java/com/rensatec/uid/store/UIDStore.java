/*
 * Links UID stores in a chain. Saving writes to this store and then to each store after it.
 * Reading asks the next store only when this one has nothing.
 */
package com.rensatec.uid.store;

public abstract class UIDStore {

    protected final String mKey;
    protected UIDStore mNexStore;

    public UIDStore(UIDStore nextStore, String key) {

        mNexStore = nextStore;
        mKey = key;
    }

    public void saveUID(String uid) {

        save(uid);
        if (mNexStore != null) {
            mNexStore.saveUID(uid);
        }
    }

    public String getUID() {

        String uid = get();

        // A non-null local value wins, and null is passed on to the next store.
        return mNexStore == null ? uid : uid == null ? mNexStore.getUID() : uid;

    }

    protected abstract void save(String uid);

    protected abstract String get();
}
