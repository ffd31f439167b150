package welvinia;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.util.Log;

import com.rensatec.sl.ar.android.welvinia.exception.WelviNiaRuntimeException;
import com.rensatec.sl.ar.android.welvinia.tools.LogResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProviderDiscovery2 {

    private static final String TAG = "w";

    public enum DiscoveryMethod {
        QUERY,
        INSTALLED_PACKAGES,
        INSTALLED_PACKAGES_ONE_BY_ONE,
        COMMAND
    }

    /**
     * COMMAND is not in the rotation, so listByMethod never receives it from discoverProviders.
     */
    private static final DiscoveryMethod[] DISCOVERY_METHODS = new DiscoveryMethod[] {
            DiscoveryMethod.QUERY,
            DiscoveryMethod.INSTALLED_PACKAGES,
            DiscoveryMethod.INSTALLED_PACKAGES_ONE_BY_ONE
    };

    /**
     * Shared static state: the method that last failed stays skipped on later calls. The update is
     * not synchronised.
     */
    private static int methodIndex = 0;

    private ProviderDiscovery2() {
        // Static
    }

    // Each failure moves on to the next discovery method; gives up after three attempts
    private static List<ProviderInfo> discoverProviders(Context context) {
        DiscoveryMethod method = null;

        // With three methods, three attempts try each one at most once, starting from the current
        // index.
        for (int i = 0; i < 3; i++) {
            try {
                method = DISCOVERY_METHODS[methodIndex];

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
        methodIndex = ++methodIndex % DISCOVERY_METHODS.length;
    }
}
