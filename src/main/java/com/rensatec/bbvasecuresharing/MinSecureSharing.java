package com.rensatec.bbvasecuresharing;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import java.security.MessageDigest;

/**
 * Single app secure sharing, keyed with a weak key derived from the device build information.
 */
public class MinSecureSharing {
    private static final String TAG = MinSecureSharing.class.getSimpleName();

    private static final String STORE_FOLDER = "csrstr";
    private static final String STORE_FILE = "_mcst005.str";

    private SecureSharingStorage mSecureSharingStorage;
    private static MinSecureSharing mInstance;

    private MinSecureSharing(Context context, String generatedKey) {
        this(context, generatedKey, STORE_FILE);
    }

    private MinSecureSharing(@NonNull Context context, @NonNull String generatedKey, @NonNull String fileName) {
        mSecureSharingStorage = new SecureSharingStorageConceal(context, generatedKey, STORE_FOLDER, fileName);
    }


    /**
     * Gets the instance of the MinSecureSharing class lib for the current process.
     *
     * @param context context
     * @return instance MinSecureSharing
     */
    public static MinSecureSharing getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MinSecureSharing(context, generateWeakKey());
        }

        return mInstance;
    }

    /**
     * Create a new instance of the MinSecureSharing with a custom fileName.
     *
     * @param context  context
     * @param fileName filename
     * @return instance MinSecureSharing
     */
    public static MinSecureSharing newInstance(Context context, String fileName) {
        mInstance = new MinSecureSharing(context, generateWeakKey(), fileName);

        return mInstance;
    }

    private static String generateWeakKey() {
        String[] information = {Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.HARDWARE, Build.BOARD};

        StringBuilder stringBuilder;

        stringBuilder = new StringBuilder();

        for (String text : information) {
            if (text == null) {
                text = "";
            }

            stringBuilder.append(text);
            stringBuilder.append(":");
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(stringBuilder.toString().getBytes("UTF-8"));
            String sha256 = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
            if (sha256.length() > 32) {
                sha256 = sha256.substring(0, 32);
            }

            return sha256;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return "";
    }

    /**
     * See doc {@link SecureSharing#put(String, String)}.
     */
    public boolean put(@Size(min = 1) @NonNull String key, String value) {
        return mSecureSharingStorage.put(key, value, null);
    }

    /**
     * See doc {@link SecureSharing#get(String)}.
     */
    public String get(@Size(min = 1) @NonNull String key) {
        return get(key, null);
    }

    /**
     * See doc {@link SecureSharing#get(String, String)}.
     */
    public String get(@Size(min = 1) @NonNull String key, String defaultValue) {
        return mSecureSharingStorage.get(key, defaultValue, null);
    }

    /**
     * See doc {@link SecureSharing#remove(String)}.
     */
    public boolean remove(@Size(min = 1) @NonNull String key) {
        return mSecureSharingStorage.remove(key);
    }

    /**
     * See doc {@link SecureSharing#contains(String)}.
     */
    public boolean contains(@Size(min = 1) @NonNull String key) {
        return mSecureSharingStorage.contains(key);
    }


}
