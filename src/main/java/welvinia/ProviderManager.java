/*
 * Keeps the registry of cooperating SharedProvider instances and picks which one acts as master.
 * registerSelf discovers installed providers and asks each for its own info record. It then gives
 * this provider a priority one above the last record after sorting, adds that record, and removes
 * references to this authority held by the others. getMasterAuthority sorts the registry and walks
 * it from the front, returning this provider or the first one whose status is OK. Along the way it
 * asks the client to remove non-OK entries it passes. Callers use isFreshInstall to decide whether
 * registerSelf should run.
 */
package welvinia;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.util.Log;

import com.rensatec.sl.ar.android.storage.pss.exception.ArgumentException;
import com.rensatec.sl.ar.android.storage.pss.exception.ProviderClientException;
import com.rensatec.sl.ar.android.storage.pss.exception.ProviderManagerException;
import com.rensatec.sl.ar.android.storage.pss.exception.SecurityManagerException;
import com.rensatec.sl.ar.android.storage.pss.provider.SharedProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProviderManager {

    private static final String TAG = "ProviderManager";

    private Context context;
    private String authority;
    private ProviderInfoClient providerInfoClient;

    public ProviderManager(
            Context context,
            ProviderInfoClient providerInfoClient) throws ArgumentException {

        ArgumentChecks.requireNonNull(context, "context");
        ArgumentChecks.requireNonNull(providerInfoClient, "providerInfoClient");

        this.context = context;
        // The local authority is read once, after the null checks, and serves as this manager's
        // identity in every later call.
        this.authority = providerInfoClient.getLocalAuthority();
        this.providerInfoClient = providerInfoClient;
    }

    /**
     * For each given provider, deletes the entry it holds for this authority if one exists. A null
     * list does nothing, and the first client failure stops the loop with
     * ERR_MNG_DELETING_PROVIDER_INFO.
     */
    private void deleteStaleReferences(List<ProviderInfo2> providers)
            throws ProviderManagerException {

        if (providers == null) {
            return;
        }

        for (ProviderInfo2 providerInfo : providers) {
            try {
                boolean hasEntry = providerInfoClient.hasEntry(providerInfo.getAuthorityName(), this.authority);

                if (hasEntry) {
                    Log.v(TAG, "Deleting old references to authority [" + this.authority + "] in provider [" + providerInfo.getAuthorityName() + "]");
                    providerInfoClient.removeEntry(providerInfo.getAuthorityName(), this.authority);
                }
            } catch (ArgumentException | ProviderClientException ex) {
                Log.e(TAG, "Could not deleteReg Provider Info data from deprecated installation", ex);
                throw new ProviderManagerException(
                        ErrorCode.ERR_MNG_DELETING_PROVIDER_INFO,
                        "Could not deleteReg Provider Info data from deprecated installation", ex);
            }
        }
    }

    private List<ProviderInfo2> loadInstalledProviders()
            throws ProviderManagerException {

        // Each discovered provider is asked for the info record stored under its own authority.
        List<ProviderInfo> derivedProviders =
                ProviderDiscovery.findProviders(context, this.authority, SharedProvider.class);

        List<ProviderInfo2> result = new ArrayList<ProviderInfo2>();

        for (ProviderInfo derivedProvider : derivedProviders) {

            ProviderInfo2 providerInfo2 = null;

            Log.v(TAG, "Founded installed provider with authority: [" + derivedProvider.authority + "] and package name: [" + derivedProvider.packageName + "]");

            try {
                providerInfo2 =
                        providerInfoClient.fetchProviderInfo(derivedProvider.authority, derivedProvider.authority);
            } catch (ArgumentException | ProviderClientException ex) {
                // An argument or client failure aborts the whole scan. A security failure only
                // skips that provider as UNSAFE, and a null record skips it as DISABLED.
                Log.e(TAG, "Could not get Provider Info from [" + derivedProvider.authority + "]", ex);
                throw new ProviderManagerException(
                        ErrorCode.ERR_MNG_PROVIDER_INFO_NOT_FOUND,
                        "Could not get Provider Info from [" + derivedProvider.authority + "]", ex);
            } catch (SecurityManagerException sme) {
                Log.w(TAG, "Omitting external provider [" + derivedProvider.authority + "] with status [" +
                        ProviderStatus.UNSAFE + "].", sme);
                continue;
            }

            if (providerInfo2 != null) {
                result.add(providerInfo2);
            } else {
                Log.w(TAG, "Omitting external provider [" + derivedProvider.authority + "] with status [" +
                        ProviderStatus.DISABLED + "]");
            }
        }

        return result;
    }

    /**
     * Checks in order: no installed provider gives UNINSTALLED; no record for the authority when
     * asked at that same authority gives DISABLED; a security failure gives UNSAFE; otherwise the
     * result is OK. Argument and client failures are thrown rather than mapped to a status.
     */
    public ProviderStatus getProviderStatus(String authority)
            throws ProviderManagerException {

        if (!ProviderDiscovery.hasProvider(context, authority)) {
            return ProviderStatus.UNINSTALLED;
        }

        try {
            boolean registered = providerInfoClient.hasEntry(authority, authority);

            if (!registered) {
                return ProviderStatus.DISABLED;
            }

            return ProviderStatus.OK;
        } catch (ArgumentException ex) {
            throw new ProviderManagerException(
                    ErrorCode.ERR_MNG_PROVIDER_INFO_NOT_FOUND,
                    "Could not get provider info, unexpected authority from: " + authority, ex);
        } catch (ProviderClientException ex) {
            throw new ProviderManagerException(
                    ErrorCode.ERR_MNG_PROVIDER_INFO_NOT_FOUND,
                    "Could not get provider info from: " + authority, ex);
        } catch (SecurityManagerException sme) {
            Log.w(TAG, "Access blocked: Perform read to unsafe Provider [" + authority + "]", sme);
            return ProviderStatus.UNSAFE;
        }
    }

    public void registerSelf() throws ProviderManagerException {
        List<ProviderInfo2> providersInfo = loadInstalledProviders();
        ProviderInfo2 ownInfo = null;

        try {
            // With no other providers found, this one starts at priority 0.
            if (providersInfo.isEmpty()) {
                ownInfo = new ProviderInfo2(this.authority, 0);
            } else {
                Collections.sort(providersInfo, new PriorityComparator());

                // Takes the priority of the last element after sorting. For example, sorted
                // priorities 0, 2, 5 give this provider 6.
                long maxPriority =
                        providersInfo.get(providersInfo.size() - 1).getPriority();

                // Stale records are cleared through the client before this provider's own record
                // is added.
                providerInfoClient.deleteStale(providersInfo);

                ownInfo = new ProviderInfo2(this.authority, maxPriority + 1);
            }

            providerInfoClient.addProviderInfo(ownInfo);

        } catch (ProviderClientException | ArgumentException ex) {

            Log.e(TAG, "Could not generate partner providers info data", ex);
            throw new ProviderManagerException(
                    ErrorCode.ERR_MNG_ADDING_PARTNERS_INFO,
                    "Could not generate partner providers info data", ex);
        }

        // Runs only after the own record was added successfully, and reports its failures with its
        // own error code.
        deleteStaleReferences(providersInfo);
    }

    public String getMasterAuthority() throws ProviderManagerException {

        Log.v(TAG, "Getting master provider authority");

        List<ProviderInfo2> providerInfoList;

        try {
            providerInfoList = this.providerInfoClient.getProviderInfoList();
        } catch (ProviderClientException | ArgumentException ex) {
            Log.e(TAG, "There was an error getting providers info data", ex);
            throw new ProviderManagerException(
                    ErrorCode.ERR_MNG_READING_PARTNERS_INFO,
                    "There was an error getting providers info data", ex);
        }

        // An empty registry means no provider, not even this one, is registered, so there is no
        // master to return.
        if (providerInfoList.isEmpty()) {
            Log.e(TAG, "Could not found authorities info");
            throw new ProviderManagerException(
                    ErrorCode.ERR_MNG_EMPTY_PARTNERS_INFO,
                    "Could not found authorities info");
        }

        Collections.sort(providerInfoList, new PriorityComparator());
        int index = 0;

        // First match wins: this provider is returned without a status check, and any other only
        // when getProviderStatus is OK. For example, sorted [A UNINSTALLED, B OK, self] removes A
        // and returns B.
        while (index < providerInfoList.size()) {
            ProviderInfo2 providerInfo = providerInfoList.get(index);

            // A null element stops the search with an error instead of being skipped.
            if (providerInfo == null) {
                Log.e(TAG, "Could not found Master Provider Info");
                throw new ProviderManagerException(
                        ErrorCode.ERR_MNG_NULL_MASTER_PROVIDER,
                        "Could not found Master Provider Info");
            }

            String authority = providerInfo.getAuthorityName();

            if (authority.equals(this.authority)) {
                Log.v(TAG, "Caller provider is the master");
                return this.authority;
            }

            ProviderStatus providerStatus = getProviderStatus(authority);

            if (providerStatus.equals(ProviderStatus.OK)) {
                Log.v(TAG, "Master Provider: " + authority);
                return authority;
            } else {
                Log.v(TAG, "Removing existing Provider [" + authority + "] with invalid status [" + providerStatus + "]");

                // A failed removal is only logged, and the walk continues with the next entry.
                try {
                    providerInfoClient.removeProviderInfo(authority);
                } catch (ProviderClientException | ArgumentException ex) {
                    Log.w(TAG, "Could not remove useless Provider Info entry [" + authority + "]", ex);
                }
            }

            index++;
        }

        // Reached when every entry was another provider whose status was not OK.
        Log.e(TAG, "Could not found Master Provider Info");
        throw new ProviderManagerException(
                ErrorCode.ERR_MNG_UNKNOWN_MASTER_PROVIDER,
                "Could not found Master Provider Info");
    }

    public boolean isFreshInstall() throws ArgumentException, ProviderClientException {
        // True when the client reports this authority as not yet registered.
        return !providerInfoClient.isRegistered(this.authority);
    }
}
