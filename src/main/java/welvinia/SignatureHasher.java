package welvinia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encargado de la generación del HASH para las fimras del paquete de las aplicaciones.
 *
 * <p>Proceso de obtención de la huella digital de la firma, obtenida mediante el algoritmo
 * de SHA-256 y codificada en Hexadecimal.
 */
public class SignatureHasher {

    /**
     * Nos permite obtener la firma SHA-256 de un paquete de la aplicación.
     *
     * @param context Un {@link Context} válido.
     * @param destinationPackageName El nombre del paquete asociado a la firma requerida.
     * @return La firma SHA-256 en codificada en en codificación Hexadecimal.
     */
    public static String getSignatureSha256(Context context, String destinationPackageName) {
        if (destinationPackageName == null) return null;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(destinationPackageName, PackageManager.GET_SIGNATURES);

            if (packageInfo.signatures.length != 1) return null;

            // Get hash of signature.
            byte[] sha256 = sha256(packageInfo.signatures[0].toByteArray());

            // Convert hash to hex string.
            return toHex(sha256);
        } catch (PackageManager.NameNotFoundException e) {
            // Package not installed on environment.
            return null;
        }
    }

    /**
     * Comprobamos si las firmas coinciden.
     *
     * @param context Un {@link Context} válido.
     * @param destinationPackageName El nombre del paquete asociado a la firma requerida.
     * @param expectedSha256Signature Cadena con la firma SHA-256 en codificación Hexadecimal.
     * @return Resultado si las firmas coinciden, otro caso false.
     */
    public static boolean signatureMatches(Context context, String destinationPackageName, String expectedSha256Signature) {
        if (expectedSha256Signature == null) {
            return false;
        }

        expectedSha256Signature = expectedSha256Signature.replaceAll(" ", "");

        String signature = getSignatureSha256(context, destinationPackageName);

        // When the actual signature is null, equals returns false.
        return expectedSha256Signature.equals(signature);
    }

    /**
     * Obtenemos la huella SHA-256 que represente a la firma dada.
     *
     * @param data Firma de datos en bruto, se puede recuperar la firma mediante el método
     *             {@code PackageInfo.signatures[0].toByteArray()}.
     * @return La huella SHA-256 en bytes, o null si el algoritmo no está disponible.
     */
    private static byte[] sha256(byte[] data) {
        MessageDigest c;
        try {
            c = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        return c.digest(data);
    }

    /**
     * Codigicación Hexadecimal de un arreglo de bytes.
     *
     * @param data Arreglo de bytes de datos
     * @return Cadena con la codificación Hexadecimal
     */
    private static String toHex(byte[] data) {
        if (data == null) return null;

        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b));
        }

        return builder.toString();
    }
}
