package com.rensatec.localstorage.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Opens EncryptedSharedPreferences with AES256-SIV keys and AES256-GCM values. Written in Java
 * because the Kotlin compiler of this build cannot access the library's nested scheme enums.
 */
final class EncryptedPreferences {

    private EncryptedPreferences() {
    }

    static SharedPreferences create(String fileName, String masterKeyAlias, Context context)
            throws GeneralSecurityException, IOException {
        return EncryptedSharedPreferences.create(fileName, masterKeyAlias, context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }
}
