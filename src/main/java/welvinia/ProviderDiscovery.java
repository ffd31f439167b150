package welvinia;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.util.Log;

import com.rensatec.sl.ar.android.welvinia.exception.WelviNiaRuntimeException;
import com.rensatec.sl.ar.android.welvinia.tools.ArrayUtils;
import com.rensatec.sl.ar.android.welvinia.tools.LogResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utilidades para descubrimiento de Content Provider.
 */
public class ProviderDiscovery {

    private static final String TAG = "ProviderDiscovery";

    /**
     * Métodos para descubrir los Content Provider de la aplicación.
     */
    public enum DiscoveryMethod {
        /**
         * Descubrimiento mediante la consulta de Content Providers del PackageManager.
         */
        QUERY,
        /**
         * Descubrimiento mediante paquetes instalados en el sistema.
         */
        INSTALLED_PACKAGES,
        /**
         * Descubrimiento mediante paquetes uno por uno.
         */
        INSTALLED_PACKAGES_ONE_BY_ONE,
        /**
         * Descubrimiento mediante comando.
         */
        COMMAND
    }

    // Orden de los métodos de descubrimiento. COMMAND is not in the rotation, so listByMethod never
    // receives it from discoverProviders.
    private static final DiscoveryMethod[] DISCOVERY_ORDER = new DiscoveryMethod[]{
            DiscoveryMethod.QUERY,
            DiscoveryMethod.INSTALLED_PACKAGES,
            DiscoveryMethod.INSTALLED_PACKAGES_ONE_BY_ONE
    };

    /**
     * Shared static state: the method that last failed stays skipped on later calls. The update is
     * not synchronised.
     */
    private static int discoveryCounter = 0;

    /**
     * All-static utilities class.
     */
    private ProviderDiscovery() {
    }

    /**
     * Construye una URI a partir de una autoridad y un identificador de una aplicación.
     *
     * @return Construye una URI a partir de una autoridad.
     */
    public static Uri buildAuthorityUri(String authority, String appId) {
        if (authority == null) {
            return null;
        }

        Uri authorityUri = Uri.parse("content://" + authority);
        if (appId == null) {
            return authorityUri;
        }

        return Uri.withAppendedPath(authorityUri, appId.startsWith("/") ? appId.substring(1) : appId);
    }

    /**
     * Encuentra el nombre de la autoridad que pertenece al Content Provider dado el contexto y la
     * clase del proveedor.
     *
     * @param ctx Contexto de Android para acceder a los paquetes.
     * @param contentProviderCls Clase del Content Provider.
     * @return Nombre de la autoridad del CP.
     */
    public static String findAuthority(Context ctx, Class<? extends ContentProvider> contentProviderCls) {
        if (ctx == null) {
            return null;
        }

        PackageManager packageManager = ctx.getPackageManager();
        List<ProviderInfo> providers = packageManager.queryContentProviders(ctx.getPackageName(),
                android.os.Process.myUid(), 0);
        for(ProviderInfo info : providers) {
            if (contentProviderCls == null || contentProviderCls.getCanonicalName().equals(info.name)) {
                return info.authority;
            }
        }

        return null;
    }

    /**
     * Obtiene el nombre del paquete del Content Provider. Puede ser nulo si el CP dado no existe.
     *
     * @param ctx Contexto de Android para acceder a los paquetes.
     * @param authority Autoridad del CP.
     * @return Nombre del paquete asociado al CP.
     */
    public static String findProviderPackage(Context ctx, String authority) {
        String packageName = null;

        if (ctx == null) {
            return packageName;
        }

        if (authority == null) {
            return packageName;
        }

        PackageManager packageManager = ctx.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, 0);

        packageName = (info != null) ? info.packageName : null;

        return packageName;
    }

    /**
     * Busca todos los Content Provider disponibles dado el {@link Context} de Android.
     *
     * @param context Contexto de Android para acceder a los paquetes.
     * @return Listado de ProviderInfo.
     */
    public static List<ProviderInfo> queryAllProviders(Context context) {
        // A null process name lists the providers visible to this uid across all processes.
        return context.getPackageManager().queryContentProviders(null, android.os.Process.myUid(), 0);
    }

    /**
     * Obtiene los Content Providers de la información de paquetes instalados dado el {@link Context} de Android.
     * Utiliza para ello el método PackageManager.getInstalledPackages.
     *
     * @param context Contexto de Android para acceder a los paquetes.
     * @return Listado de ProviderInfo
     */
    public static List<ProviderInfo> getProvidersFromInstalled(Context context) {
        List<ProviderInfo> allProviders = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);

        for (PackageInfo info : packages) {
            if (info.providers != null) {
                List<ProviderInfo> providers = ArrayUtils.toList(info.providers);
                allProviders.addAll(providers);
            }
        }

        return allProviders;
    }

    /**
     *  Comprueba si un Content Provider existe dado el contexto de Android y la autoridad del CP.
     *
     * @param ctx Contexto de Android para acceder a los paquetes.
     * @param authority Autoridad del CP.
     * @return true si el CP existe
     */
    public static boolean hasProvider(Context ctx, String authority) {
        if (ctx == null) {
            return false;
        }

        if (authority == null) {
            return false;
        }

        PackageManager packageManager = ctx.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, 0);

        return info != null;
    }

    /**
     * Obtiene los Content Providers de la información de paquetes instalados.
     * Utiliza para ello el método PackageManager.getPackageInfo.
     *
     * @param ctx Contexto de Android para acceder a los paquetes.
     * @return Listado de ProviderInfo.
     */
    public static List<ProviderInfo> getProvidersFromPackageInfo(Context ctx) {
        List<ProviderInfo> providersList = new ArrayList<>();
        PackageManager packageManager = ctx.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        for (PackageInfo item : packages) {
            PackageInfo info = null;

            try {
                info = packageManager.getPackageInfo(item.packageName, PackageManager.GET_PROVIDERS);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Could not find info about package: " + item.packageName);
            }

            if (info != null && info.providers != null) {
                List<ProviderInfo> providers = ArrayUtils.toList(info.providers);
                providersList.addAll(providers);
            }
        }

        return providersList;
    }

    /**
     * Encuentra todos los proveedores existentes en el sistema mediante el listado de paquetes
     * instalados con el comando "pm list packages".
     *
     * @param ctx Un {@link Context} válido de la aplicación.
     * @return Listado de ProviderInfo.
     */
    public static List<ProviderInfo> getProvidersFromShell(Context ctx) {
        List<ProviderInfo> providersList = new ArrayList<>();

        BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec("pm list packages");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line = null;
            while ((line = reader.readLine()) != null) {
                // Keeps the text after the first colon. A line without a colon is used whole,
                // since indexOf returns -1.
                line = line.substring(line.indexOf(':') + 1);
                PackageManager packageManager = ctx.getPackageManager();
                PackageInfo info = null;

                try {
                    info = packageManager.getPackageInfo(line, PackageManager.GET_PROVIDERS);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Could not find info about package: " + line);
                }

                if (info != null && info.providers != null) {
                    List<ProviderInfo> providers = ArrayUtils.toList(info.providers);
                    providersList.addAll(providers);
                }
            }

            // Waits for the process to exit after its output has been fully read.
            p.waitFor();
        } catch (Exception e) {
            throw new WelviNiaRuntimeException("welvinia_storage_provider_discover_error",
                    "Could not execute command to list packages", null, e);
        } finally {
            // Close errors are only logged, so that they do not mask the result or the original
            // exception.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.w(TAG, e.toString());
            }
        }

        return providersList;
    }

    // Each failure moves on to the next discovery method; gives up after three attempts
    private static List<ProviderInfo> discoverProviders(Context context) {
        DiscoveryMethod method = null;

        // With three methods, three attempts try each one at most once, starting from the current
        // index.
        for (int i = 0; i < 3; i++) {
            try {
                method = DISCOVERY_ORDER[discoveryCounter];

                Log.v(TAG, "Getting Content Providers device list by method: " + method);

                return listByMethod(context, method);
            } catch (RuntimeException ex) {
                Log.w(TAG, "Could not list content providers by method: " + method, ex);

                advanceMethod();

                // The last failure gathers logs and throws. The throw after the loop is reached
                // only if that branch is skipped.
                if (3 == i + 1) {

                    LogResult logResult = LogRecovery.recoverLogs(ex);

                    throw new WelviNiaRuntimeException(
                            "welvinia_storage_provider_discover_error",
                            "Could not list content providers", logResult, ex);
                }
            }
        }

        throw new WelviNiaRuntimeException(
                "welvinia_storage_provider_discover_error",
                "Could not list content providers", null);
    }

    public static List<ProviderInfo> findProviders(
            Context context,
            String authority,
            Class<? extends ContentProvider> type) {

        List<ProviderInfo> result = null;

        if (context == null) {
            result = Collections.<ProviderInfo> emptyList();
        } else {
            // Package Manager queries may fail on some devices, so a failed listing is retried with another method
            result = new ArrayList<ProviderInfo>();
            List<ProviderInfo> providers = discoverProviders(context);

            // This calls size() before the null check below, so a null list would throw here.
            Log.v(TAG, "Founded " + providers.size() + " possible matching Content Providers");

            if (providers != null && !providers.isEmpty()) {
                for (ProviderInfo provider : providers) {
                    // Matching providers of the given type, leaving out the given authority
                    if ((type == null || provider.name.equals(type.getCanonicalName())) &&
                            (authority == null || !provider.authority.equals(authority))) {
                        result.add(provider);
                    }
                }
            }
        }

        return result;
    }

    private static List<ProviderInfo> listByMethod(Context context, DiscoveryMethod method) {
        switch (method) {
            case QUERY:
                return ProviderDiscovery.queryAllProviders(context);
            case INSTALLED_PACKAGES:
                return ProviderDiscovery.getProvidersFromInstalled(context);
            case INSTALLED_PACKAGES_ONE_BY_ONE:
                return ProviderDiscovery.getProvidersFromPackageInfo(context);
            case COMMAND:
                return ProviderDiscovery.getProvidersFromShell(context);
            default:
                return ProviderDiscovery.getProvidersFromPackageInfo(context);
        }
    }

    private static void advanceMethod() {
        // Wraps around: with length 3, index 2 becomes 0.
        discoveryCounter = ++discoveryCounter % DISCOVERY_ORDER.length;
    }
}
