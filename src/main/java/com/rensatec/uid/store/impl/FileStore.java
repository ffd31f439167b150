package com.rensatec.uid.store.impl;

import android.content.Context;

import com.rensatec.bbvasecuresharing.MinSecureSharing;
import com.rensatec.uid.store.UIDStore;

/**
 * Almacenamiento del UID en disco
 * Este método de almacenamiento necesita permiso de escritura en almacenamiento:
 *
 * <b>android.permission.WRITE_EXTERNAL_STORAGE</b>
 */
public class FileStore extends UIDStore {

    private static final String EXTENSION = ".id";

    private final MinSecureSharing mMinSecureSharing;


    public FileStore(UIDStore nextStore, Context context, String key) {
        super(nextStore, key);
        // The file name is the key plus ".id", and the same key names the entry inside it.
        mMinSecureSharing = MinSecureSharing.newInstance(context, key + EXTENSION);
    }

    @Override
    public void save(String uid) {
        mMinSecureSharing.put(mKey, uid);
    }

    @Override
    public String get() {

        return mMinSecureSharing.get(mKey);

    }
}
