package welvinia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rensatec.sl.ar.android.storage.pss.exception.SecurityManagerException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Validador de fingerprints.
 */
public class FingerprintValidator {
    /**
     * Construye un conjunto de tipos de algoritmos, creando un Fingerprint con cada algoritmo.
     *
     * @param context Contexto de ejecucion
     * @param pkgName Nombre del paquete
     * @param algNames Colección con los nombres de los algoritmos
     * @return Conjunto de Fingerprint con cada algoritmo
     */
    private static FingerprintSet buildFingerprints(Context context, String pkgName, Set<String> algNames) {
        if (pkgName == null) {
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_INVALID_PACKAGENAME,
                    "Could not get fingerprint from null package name");
        }

        byte[] signature = getSignature(context, pkgName);
        List<Fingerprint> fingerprints = new ArrayList<Fingerprint>();
        for (String alg : algNames) {
            byte[] result = digest(signature, alg);
            String valueStr = HexCodec.toHexString(result);
            fingerprints.add(new Fingerprint(alg, valueStr));
        }

        return new FingerprintSet(fingerprints);
    }

    /**
     * Valida si los fingerprint del paquete concuerdan con los configurados.
     *
     * @param context Contexto de ejecucion
     * @param pkgName Nombre del paquete padre del proveedor que quiere realizar la peticion
     * @throws SecurityManagerException Cuando ocurre alguna excepción durante el proceso de validación.
     */
    public static void validateFingerprint(Context context, String pkgName) {
        // Validation uses only the algorithms named in the configuration, so both sets hold
        // comparable algorithm/value pairs.
        SecurityConfig config = SecurityConfig.getInstance();
        FingerprintSet validFingerprints = config.getFingerprints();
        // An empty configured set fails closed instead of accepting any package.
        if (validFingerprints.isEmpty()) {
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_EMPTY_FINGERPRINT_LIST,
                    "The list of valid fingerprints is empty: Did you add the configuration file?");
        }

        Set<String> algNames = validFingerprints.getAlgorithmNames();
        FingerprintSet currentFingerprints = buildFingerprints(context, pkgName, algNames);
        // One matching fingerprint is enough to pass.
        if (!currentFingerprints.containsAny(validFingerprints)) {
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_INVALID_FINGERPRINT,
                    "The application does not have permission to share data");
        }
    }

    /**
     * Obtiencen el valor con el algoritmo determinado de los bytes proporcionados.
     *
     * @param input Bytes que contienen los datos sobre los que se quiere realizar el HASH.
     * @param algName Nombre del algoritmo de HASH que se quiere usar.
     * @return HASH con el algoritmo proporcionado.
     */
    private static byte[] digest(byte[] input, String algName) {
        try {
            MessageDigest md = MessageDigest.getInstance(algName);
            return md.digest(input);
        } catch (NoSuchAlgorithmException ex) {
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_DIGEST,
                    "Could not execute hash operation", ex);
        }
    }

    /**
     * Devuelve la firma PackageManager.GET_SIGNATURES del paquete indicado desde la información del sistema.
     *
     * @param context Contexto de ejecucion
     * @param packageName Nombre del paquete que deseo obtener la firma
     * @return Firma del paquete de la aplicación, en bytes.
     */
    private static byte[] getSignature(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            if (packageInfo.signatures.length != 1)
                throw new SecurityManagerException(ErrorCode.ERR_SECURITY_MULTIPLE_APP_SIGNATURES,
                        "The API can not handle multiple application signatures");

            return packageInfo.signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException ex) {
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_GETTING_SIGNATURE,
                    "Could not get the application info or its signature", ex);
        }
    }
}
