/*
 * Copies arbitrary Java values into an Android Bundle by checking their runtime type and calling
 * the matching typed put method, and reads Activity manifest meta-data. Maps, and arrays of maps,
 * become nested Bundles through recursive calls, so a map tree is stored as a Bundle tree. The
 * helpers that take no key all use the same fixed key, so a value written with
 * addToBundleIfPossible is the one tryGetValue reads back.
 */
package com.rensatec.cellscore.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

/**
 * Class BundleHelper.
 *
 */
public final class BundleHelper {
    private static final String TAG = BundleHelper.class.getSimpleName();
    private static final String KEY = "value";

    /**
     * Obtain metadata associated to an activity
     *
     * @param activity Activity to find metadata key
     * @param key {@link String}
     * @return key {@link String}
     */
    public static String getActivityMetadata(Activity activity, String key){
        // Any failure, such as the activity not being found by the package manager, is logged and
        // turned into a null result instead of being thrown.
        try {
            ComponentName component = activity.getComponentName();
            ActivityInfo activityInfo = activity.getPackageManager()
                    .getActivityInfo(component, PackageManager.GET_META_DATA);

            Bundle metaData = activityInfo.metaData;
            if (metaData != null) {
                // Bundle.getString gives null both when the key is missing and when its value is
                // not a String.
                return metaData.getString(key);
            } else {
                Log.e(TAG, "MetaData is null. Unable to get meta data for " + activity.getLocalClassName());
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "getActivityMetadata: " + e.getMessage(), e);
            return null;
        }
    }

    private BundleHelper() {}

    /**
     * Try get value from bundle.
     *
     * @param bundle {@link Bundle}
     * @return object {@link Object}
     */
    public static Object tryGetValue(Bundle bundle) {
        // Gives null when nothing has been stored under the shared key.
        return bundle.get(KEY);
    }

    /**
     * Add to bundle if possible.
     *
     * @param bundle {@link Bundle}
     * @param data {@link Object}
     * @return true, if successful
     */
    public static boolean addToBundleIfPossible(Bundle bundle, Object data) {
        // Returns false and writes nothing when the type is unsupported, including when data is
        // null.
        return addObjectToBundle(bundle, KEY, data);
    }

    /**
     * Add object to bundle.
     *
     * @param bundle {@link Bundle}
     * @param key {@link String}
     * @param data {@link Object}
     * @return true, if successful
     */
    @SuppressWarnings("checkstyle:returncount")
    public static boolean addObjectToBundle(Bundle bundle, String key, Object data) {
        // The order of checks matters. Bundle must be tested before Parcelable because Bundle
        // implements Parcelable. Map and Map[] must be tested before Serializable because common
        // maps such as HashMap are Serializable, and testing them later would serialize them
        // instead of nesting them.
        if (data instanceof Byte) {
            bundle.putByte(key, (byte) data);
            return true;
        }

        if (data instanceof Character) {
            bundle.putChar(key, (char) data);
            return true;
        }

        if (data instanceof Short) {
            bundle.putShort(key, (short) data);
            return true;
        }

        if (data instanceof Integer) {
            bundle.putInt(key, (int) data);
            return true;
        }

        if (data instanceof Float) {
            bundle.putFloat(key, (float) data);
            return true;
        }

        if (data instanceof Double) {
            bundle.putDouble(key, (double) data);
            return true;
        }

        if (data instanceof Boolean) {
            bundle.putBoolean(key, (boolean) data);
            return true;
        }

        if (data instanceof String) {
            bundle.putString(key, (String) data);
            return true;
        }

        if (data instanceof int[]) {
            bundle.putIntArray(key, (int[]) data);
            return true;
        }

        if (data instanceof float[]) {
            bundle.putFloatArray(key, (float[]) data);
            return true;
        }

        if (data instanceof Bundle) {
            bundle.putBundle(key, (Bundle) data);
            return true;
        }

        if (data instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) data);
            return true;
        }

        // Every key is cast to String, so a non-String key throws ClassCastException. The result
        // of each recursive put is ignored, so unsupported values are silently dropped. Example:
        // {"a":1,"b":{"c":"x"}} becomes an int under "a" and a nested Bundle under "b" that holds
        // the string "x" under "c".
        if (data instanceof Map) {
            Bundle parcels = new Bundle();
            Map map = (Map) data;
            for (Object entry : map.entrySet()) {
                Map.Entry mapEntry = (Map.Entry) entry;
                addObjectToBundle(parcels, (String) mapEntry.getKey(), mapEntry.getValue());
            }
            bundle.putBundle(key, parcels);
            return true;
        }

        if (data instanceof Map[]) {
            Map[] actualSrc = (Map[]) data;
            // Each map becomes one Bundle at the same index, and the whole array is stored as a
            // Parcelable array.
            Bundle[] actual = new Bundle[actualSrc.length];
            for (int j = 0; j < actualSrc.length; j++) {
                Map m = actualSrc[j];
                Bundle parcels = new Bundle();
                for (Object entry : m.entrySet()) {
                    Map.Entry mapEntry = (Map.Entry) entry;
                    addObjectToBundle(parcels, (String) mapEntry.getKey(), mapEntry.getValue());
                }
                actual[j] = parcels;
            }
            bundle.putParcelableArray(key, actual);
            return true;
        }

        // Any other array, such as long[] or String[], lands here, because Java arrays are
        // Serializable.
        if (data instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) data);
            return true;
        }

        return false;
    }
}
