package welvinia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.rensatec.sl.ar.android.storage.pss.exception.SecurityManagerException;

public class SignaturePermissionChecker {

    /**
     * Comprueba que el permiso de firma es válido.
     *
     * Esto significa que el paquete especificado declara el permiso indicado y que
     * el paquete que define dicho permiso tiene la misma firma que la aplicación actual.
     *
     * El permiso debe estar marcado como 'signature'.
     *
     */
    public static void checkSignaturePermission(Context context, String packageName, String permissionName) {

        if (context == null) {
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_SIGNATURE_PERMISSION,
                    "Null context");
        }
        if (packageName == null) {
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_SIGNATURE_PERMISSION,
                    "Null packageName");
        }
        if (permissionName == null) {
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_SIGNATURE_PERMISSION,
                    "Null permission");
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // GET_PERMISSIONS fills packageInfo.permissions with the permissions this package
            // declares.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_SIGNATURE_PERMISSION_INFO,
                    "Could not find permission info", e);
        }

        PermissionInfo[] perms = packageInfo.permissions;
        // permissions is null when the package declares none.
        if (perms == null)
            throw new SecurityManagerException(ErrorCode.ERR_SECURITY_SIGNATURE_PERMISSION,
                    "The application [" + packageName + "] has not declared the required permission");

        for (PermissionInfo perm : perms) {
            // Only a declaration at exactly PROTECTION_SIGNATURE level qualifies. The declaring
            // package's signature must also equal this app's.
            if (perm.name.equals(permissionName) && perm.protectionLevel == PermissionInfo.PROTECTION_SIGNATURE) {
                // Get SHA256 signature of own app, which represents who I am.
                String mySignature = SignatureHasher.getSignatureSha256(context, context.getPackageName());
                // Check if the package declaring the permission has the same signature.
                boolean match = SignatureHasher.signatureMatches(context, perm.packageName, mySignature);
                // Any matching declaration is enough. The loop keeps checking the remaining
                // entries otherwise.
                if (match) {
                    return;
                }
            }
        }

        // Reached when no declaration meets both the name/level and signature conditions.
        throw new SecurityManagerException(ErrorCode.ERR_SECURITY_SIGNATURE_PERMISSION,
                "The signature permission have to be declared");
    }
}
