package com.rensatec.uid;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;

/**
 * Utilidades para el cifrado
 */

public final class EncryptUtils {

    private EncryptUtils() {}

    /**
     * Digest types
     */
    public static final String SHA_512 = "SHA-512";
    public static final String SHA_256 = "SHA-256";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SHA_512,SHA_256})
    public @interface EncryptAlgorithm{}

    /**
     * String que contiene los valores en hexadecimal
     */
    private final static String HEX_CHART = "0123456789ABCDEF";

    /**
     * Se recorre el array de bytes y se convierte cada byte en su valor hexadecimal representado
     * con dos dígitos en mayúsculas, sin separadores
     *
     * @param ba Array de bytes a convertir a string
     * @return String con el array de bytes
     */
    public static String toHexString(byte[] ba) {
        // A null array gives an empty string rather than throwing.
        StringBuilder str = new StringBuilder();
        if (ba != null) {
            for (byte b : ba) {
                // The mask and unsigned shift take the high nibble without sign extension; byte
                // 0xAF becomes "AF".
                str.append(HEX_CHART.charAt((0xF0 & b) >>> 4));
                str.append(HEX_CHART.charAt(0x0F & b));
            }
        }
        return str.toString();
    }


    /**
     * Aplica el algoritmo digest especificado al mensaje.
     *
     * @param digestType tipo de algoritmo de cifrado. Los valores pueden ser @{@value #SHA_256}
     *                   or @{@value #SHA_512}
     * @param message    mensaje a transformar.
     * @return Instanca de los datos cifrados segun el Algoritmo.
     */
    public static byte[] encrypt(@EncryptAlgorithm String digestType, String message) throws Exception {

        // Throws NoSuchAlgorithmException for names outside the supported digests; callers catch
        // the generic Exception.
        MessageDigest encrypt = MessageDigest.getInstance(digestType);
        // UTF-8 is used explicitly so the digest of the same text is identical across devices
        // regardless of default charset.
        encrypt.update(message.getBytes("UTF-8"));
        return encrypt.digest();
    }

}
