/*
 * Manages a registry of provider names and priorities behind the "proInfo" path of a
 * SharedProvider. The constructor finds the local provider's authority and fails without it.
 * Writes, list reads and the wrappers isRegistered and removeProviderInfo all use that local
 * registry, while fetchProviderInfo and removeEntry take any authority. Reads from another
 * authority first pass SecurityValidator.validateProvider. deleteStale replaces the whole local
 * registry by deleting every row and then inserting each given entry through addProviderInfo.
 */
package welvinia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rensatec.sl.ar.android.storage.pss.exception.ArgumentException;
import com.rensatec.sl.ar.android.storage.pss.exception.CursorParsingException;
import com.rensatec.sl.ar.android.storage.pss.exception.ProviderClientException;
import com.rensatec.sl.ar.android.storage.pss.provider.SharedProvider;

import java.util.List;

/**
 * Reads and writes the registry of partner providers ("proInfo" path) of the local SharedProvider
 * or of a partner; a partner is validated before it is read.
 */
public class ProviderInfoClient {

    /**
     * Matches the provider name column, with the name bound as the only selection argument.
     */
    private static final String NAME_SELECTION = ProviderColumns.PROVIDER_NAME + "=?";

    private final Context context;
    private final ContentResolver resolver;
    private final String localAuthority;

    public ProviderInfoClient(Context context) throws ProviderClientException {
        this.context = context;
        this.resolver = context.getContentResolver();
        this.localAuthority = ProviderDiscovery.findAuthority(context, SharedProvider.class);
        if (localAuthority == null) {
            throw new ProviderClientException(ErrorCode.ERR_UNDEFINED_PROVIDER,
                    "Could not find required provider authority");
        }
    }

    private static Uri infoUri(String authority) {
        return ProviderDiscovery.buildAuthorityUri(authority, "proInfo");
    }

    public String getLocalAuthority() {
        return localAuthority;
    }

    public ProviderInfo2 fetchProviderInfo(String providerAuthority, String name)
            throws ArgumentException, ProviderClientException {
        ArgumentChecks.requireNonBlank(providerAuthority, "providerAuthority");
        ArgumentChecks.requireNonBlank(name, "name");
        // Only a different authority is validated; the local one is read directly.
        if (!providerAuthority.equals(localAuthority)) {
            SecurityValidator.validateProvider(context, providerAuthority);
        }
        try (Cursor cursor = resolver.query(infoUri(providerAuthority), null, NAME_SELECTION, new String[]{name}, null)) {
            // A null cursor and an empty result both mean no entry and give null; only the first
            // matching row is parsed.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return ProviderInfo2.fromCursor(cursor);
        } catch (CursorParsingException ex) {
            throw new ProviderClientException(ex.getError(),
                    "Could not read provider info [" + name + "] from [" + providerAuthority + "]", ex);
        }
    }

    public boolean hasEntry(String providerAuthority, String name) throws ArgumentException, ProviderClientException {
        return fetchProviderInfo(providerAuthority, name) != null;
    }

    public boolean isRegistered(String authority) throws ArgumentException, ProviderClientException {
        // The given authority is looked up as a name in the local registry; it is not queried as a
        // provider itself.
        return hasEntry(localAuthority, authority);
    }

    public void removeEntry(String providerAuthority, String name) throws ArgumentException, ProviderClientException {
        ArgumentChecks.requireNonBlank(name, "name");
        // A delete that matches no row counts as a failure, so removing an absent name throws
        // ERR_CLIENT_DELETE_ELEM.
        if (resolver.delete(infoUri(providerAuthority), NAME_SELECTION, new String[]{name}) == 0) {
            throw new ProviderClientException(ErrorCode.ERR_CLIENT_DELETE_ELEM,
                    "Could not remove provider info [" + name + "] from [" + providerAuthority + "]");
        }
    }

    public void removeProviderInfo(String authority) throws ArgumentException, ProviderClientException {
        removeEntry(localAuthority, authority);
    }

    public void addProviderInfo(ProviderInfo2 info) throws ArgumentException, ProviderClientException {
        ArgumentChecks.requireNonNull(info, "info");
        ContentValues values = new ContentValues();
        values.put(ProviderColumns.PROVIDER_NAME, info.getAuthorityName());
        values.put(ProviderColumns.PRIORITY, info.getPriority());
        // A null URI from insert is the only failure signal checked.
        if (resolver.insert(infoUri(localAuthority), values) == null) {
            throw new ProviderClientException(ErrorCode.ERR_CLIENT_INSERT_ELEM,
                    "Could not add provider info [" + info.getAuthorityName() + "]");
        }
    }

    public List<ProviderInfo2> getProviderInfoList() throws ArgumentException, ProviderClientException {
        ArgumentChecks.requireNonBlank(localAuthority, "localAuthority");
        try {
            // With no selection or arguments, every row of the local registry is listed.
            return ProviderInfo2.listFromCursor(resolver.query(infoUri(localAuthority), null, null, null, null));
        } catch (CursorParsingException ex) {
            throw new ProviderClientException(ex.getError(), "Could not read the provider info list", ex);
        }
    }

    /**
     * Resets the local registry to the given providers.
     */
    public void deleteStale(List<ProviderInfo2> providers) throws ArgumentException, ProviderClientException {
        // This delete has no selection and its count is not checked, so an already empty registry
        // is fine. If a later insert throws, the entries added before it remain and the rest are
        // missing.
        resolver.delete(infoUri(localAuthority), null, null);
        for (ProviderInfo2 info : providers) {
            addProviderInfo(info);
        }
    }
}
