package com.rensatec.uid.store.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensatec.uid.store.UIDStore;

/**
 * Almacenamiento del UID en Preferencias compartidas.
 * Este método del almacenamiento será el unico que se utilize con compartir el UID en falso,
 * pero solo será el último de la cadena si se comparte el uid.
 */
public class SharedPreferencesStore extends UIDStore {

    private static final String UID = "uid.id";

    private final SharedPreferences mSharedPreferences;


    public SharedPreferencesStore(UIDStore nextStore, Context context, String key) {
        super(nextStore, key);
        // All instances share the "uid.id" preferences file, and entries are separated by the
        // device key.
        mSharedPreferences = context.getSharedPreferences(UID, Context.MODE_PRIVATE);
    }

    @Override
    public void save(String uid) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mKey, uid);
        // apply writes asynchronously, so a crash right after save can lose the value on disk
        // while memory already holds it.
        editor.apply();
    }

    @Override
    public String get() {
        // Returns null when nothing is stored, which lets the chain continue to the next store.
        return mSharedPreferences.getString(mKey, null);
    }
}
