package com.rensatec.uid.legacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rensatec.uid.EncryptUtils;

import java.util.UUID;

/**
 * Obtiene un UID del dispositivo según la versión anterior de la librería
 */
public final class LegacyDeviceID {

    private final static String TAG = "LegacyDeviceID";

    //Cache variables

    private static final String STORE_NAME                      = "com.rensatec.wallet.tools.storage";
    private static final String GENERATED_DEVICEID_KEY_TYPE    = "com.rensatec.wallet.tools.generated_devicetype";
    private static final String GENERATED_DEVICEID_KEY         = "com.rensatec.wallet.tools.generated_deviceid";


    /**
     *Retorna el resumen HASH SHA-512 del DeviceId.
     * @param context contexto
     * @return DeviceIdData con el resumen en hexadecimal del HASH SHA-512 del DeviceId.
     */
    public static DeviceIdData getDeviceIdSHA512(Context context) {

        // Stays null when the context is null or hashing throws.
        DeviceIdData deviceIdSHA512 = null;

        try {

            final DeviceIdData deviceID = getDeviceID(context);

            if (deviceID != null) {
                // Only the stored raw id is hashed; the type is copied through unchanged.
                final byte[] deviceIdBytesSHA512 = EncryptUtils.encrypt(EncryptUtils.SHA_512, deviceID.getId());
                deviceIdSHA512 = new DeviceIdData(deviceID.getType(), EncryptUtils.toHexString(deviceIdBytesSHA512));
            }

        } catch (Exception e) {

            Log.e(TAG,"Error getting SHA512 of deviceId", e);
        }

        return deviceIdSHA512;
    }


    /**
     * Obtenemos el DeviceID. Primero se comprueba si tenemos el DeviceID cacheado en SharedPrefences.
     * Si no existe se obtiene el IMEI si se tiene permiso, sino el ANDROID_ID.
     * Si las opciones anteriores no se pueden llevar a cabo por los permisos del dispositivo, o el SDK
     * se obtendra un random UUID.
     *
     * @param context contexto.
     * @return DeviceIdData con el ID del dispositivo y el tipo del ID, null si el contexto es null.
     */
    private static DeviceIdData getDeviceID(Context context) {

        if (context == null) {
            return null;
        }

        // A cached id wins, so once saved the result stays stable even if permissions later
        // change.
        DeviceIdData deviceIdData = getGeneratedDeviceID(context);

        if (deviceIdData != null) {
            return deviceIdData;
        }

        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Throws without phone state permission; the catch lets the chain move on to
            // ANDROID_ID.
            String imei = tm.getDeviceId();

            if (imei != null) {
                deviceIdData = new DeviceIdData(DeviceIdData.DEVICE_ID_TYPE.IMEI_ID, imei);
            }

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }

        if ((deviceIdData == null)) {

            try {

                String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // This specific ANDROID_ID value is rejected, and a null ANDROID_ID is rejected by
                // this check.
                if ((androidId != null) && !"9774d56d682e549c".equals(androidId)) {
                    deviceIdData = new DeviceIdData(DeviceIdData.DEVICE_ID_TYPE.ANDROID_ID, androidId);
                }

            } catch (Exception e) {

                Log.e(TAG, e.getMessage(), e);
            }

        }

        if (deviceIdData == null) {

            // Last resort that never fails, so the method returns non-null whenever the context is
            // non-null.
            deviceIdData = new DeviceIdData(DeviceIdData.DEVICE_ID_TYPE.RANDOM_ID, UUID.randomUUID().toString());
        }

        // Persisted so later calls return the same id, including a random one.
        saveGeneratedDeviceID(deviceIdData, context);

        return deviceIdData;

    }


    private static void saveGeneratedDeviceID(DeviceIdData deviceIdData, Context context) {

        if ((deviceIdData != null) && (context != null)) {

            try {

                SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(GENERATED_DEVICEID_KEY_TYPE, deviceIdData.getType().name());
                editor.putString(GENERATED_DEVICEID_KEY, deviceIdData.getId());

                // commit is synchronous and its result is checked; a failure is only logged and
                // the id is still returned.
                if (!editor.commit()) {

                    Log.e(TAG,"Persistent storage of generated device id failed!");
                }

            } catch (Exception e) {

                Log.e(TAG, e.getMessage(), e);
            }
        }
    }


    private static DeviceIdData getGeneratedDeviceID(Context context) {

        if (context != null) {

            try {

                SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
                String generatedType = preferences.getString(GENERATED_DEVICEID_KEY_TYPE, null);
                String generatedDeviceID = preferences.getString(GENERATED_DEVICEID_KEY, null);

                if ((generatedType != null) && (generatedDeviceID != null)) {

                    // valueOf throws for an unknown stored type name; the catch turns that into
                    // null, so a new id is derived.
                    return new DeviceIdData(DeviceIdData.DEVICE_ID_TYPE.valueOf(generatedType), generatedDeviceID);
                }
            } catch (Exception e) {

                Log.e(TAG, e.getMessage(), e);
            }
        }

        return null;
    }

    private LegacyDeviceID() {}
}
