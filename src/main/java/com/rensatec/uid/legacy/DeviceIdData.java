package com.rensatec.uid.legacy;

/**
 * Representacion del UID del dispositivo y datos relacioandos.
 */
public class DeviceIdData {

    /**
     * Type records which source produced the id, so callers can tell an IMEI from a random
     * fallback.
     */
    private final DEVICE_ID_TYPE type;
    private final String id;

    public DeviceIdData(DEVICE_ID_TYPE type, String id) {
        this.type = type;
        this.id = id;
    }


    public DEVICE_ID_TYPE getType() {
        return type;
    }


    public String getId() {
        return id;
    }


    /**
     * Posibles tipos del ID del dispositivo que se devuelven:
     */
    public enum DEVICE_ID_TYPE {

        IMEI_ID,
        ANDROID_ID,
        SERIAL,
        RANDOM_ID

    }

}
