package welvinia;

import android.content.Context;
import android.util.Log;

/**
 * Validador de seguridad para los eventos.
 */
public class SecurityValidator {

    private static final String TAG = "SecurityValidator";

    /**
     * Realiza las validaciones de la firma, fingerprint y permiso de acceso dependiendo del nivel
     * de seguridad.
     * @param context Contexto de ejecución
     * @param packageName Nombre del paquete que se va a validar.
     */
    public static void enforceSecurity(Context context, String packageName) {
        SecurityLevel security = SecurityConfig.getInstance().getSecurityLevel();
        if (security.equals(SecurityLevel.SIGNATURE)
                || security.equals(SecurityLevel.SIGNATURE_AND_FINGERPRINT)) {
            SignaturePermissionChecker.checkSignaturePermission(context, packageName,
                    "com.rensatec.sl.ar.android.storage.pss.permission.SHARE_DATA_PERMISSION");
        }
        if (security.equals(SecurityLevel.FINGERPRINT)
                || security.equals(SecurityLevel.SIGNATURE_AND_FINGERPRINT)) {
            FingerprintValidator.validateFingerprint(context, packageName);
        }
        // Reached only when no check has thrown.
        Log.d(TAG, "All security validations have been passed");
    }

    /**
     * Realiza las validaciones de la firma, fingerprint y permiso de acceso dependiendo del nivel
     * de seguridad.
     * @param context Contexto de ejecución
     * @param authority Autoridad del proveedor.
     */
    public static void validateProvider(Context context, String authority) {
        String packageName = ProviderDiscovery.findProviderPackage(context, authority);
        enforceSecurity(context, packageName);
    }
}
