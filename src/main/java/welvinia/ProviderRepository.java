/*
 * Stores key-value entries, with creation and modification times, behind the "entry" path of a
 * SharedProvider. The one-argument methods use the authority given at construction, and most have
 * an overload that takes another authority per call. Reads turn rows into KeyValueEntry objects.
 * Each write checks the returned row count or URI and throws ProviderClientException with a
 * matching error code when nothing changed.
 */
package welvinia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rensatec.sl.ar.android.storage.pss.exception.CursorParsingException;
import com.rensatec.sl.ar.android.storage.pss.exception.KeyValueStorageException;
import com.rensatec.sl.ar.android.storage.pss.exception.ProviderClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes key-value entries through the "entry" path of a SharedProvider, the local one
 * or the one of the given authority.
 */
public class ProviderRepository {

    private static final String KEY_SELECTION = "key=?";

    private final ContentResolver resolver;
    private final String authority;

    public ProviderRepository(Context context, String authority) {
        this.resolver = context.getContentResolver();
        this.authority = authority;
    }

    private static Uri entryUri(String authority) {
        return ProviderDiscovery.buildAuthorityUri(authority, "entry");
    }

    /**
     * Maps all four entry fields to columns, so every insert and update writes the timestamps too.
     */
    private static ContentValues toValues(KeyValueEntry entry) {
        ContentValues values = new ContentValues();
        values.put("key", entry.getKey());
        values.put("value", entry.getValue());
        values.put("createdAt", entry.getCreatedAt());
        values.put("modifiedAt", entry.getModifiedAt());
        return values;
    }

    public KeyValueEntry getValue(String key) throws KeyValueStorageException {
        // Only the first row for the key is returned; no row or a null cursor gives null.
        try (Cursor cursor = resolver.query(entryUri(authority), null, KEY_SELECTION, new String[]{key}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return KeyValueEntry.fromCursor(cursor);
        } catch (CursorParsingException ex) {
            throw new ProviderClientException(ex.getError(), "Could not read key [" + key + "]", ex);
        }
    }

    public boolean containsKey(String key) {
        try (Cursor cursor = resolver.query(entryUri(authority), null, KEY_SELECTION, new String[]{key}, null)) {
            // Counts rows instead of parsing them, so a row that could not be parsed still counts
            // as present.
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * The parameter overrides the constructor's authority, and getEntries passes that one. A null
     * cursor gives an empty list.
     */
    public List<KeyValueEntry> loadEntries(String authority) throws KeyValueStorageException {
        List<KeyValueEntry> entries = new ArrayList<>();
        try (Cursor cursor = resolver.query(entryUri(authority), null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                entries.add(KeyValueEntry.fromCursor(cursor));
            }
        } catch (CursorParsingException ex) {
            throw new ProviderClientException(ex.getError(), "Could not read entries of [" + authority + "]", ex);
        }
        return entries;
    }

    public List<KeyValueEntry> getEntries() throws KeyValueStorageException {
        return loadEntries(authority);
    }

    public void insertEntry(KeyValueEntry entry) throws KeyValueStorageException {
        insertEntry(authority, entry);
    }

    public void insertEntry(String authority, KeyValueEntry entry) throws KeyValueStorageException {
        if (resolver.insert(entryUri(authority), toValues(entry)) == null) {
            throw new ProviderClientException(ErrorCode.ERR_CLIENT_INSERT_ELEM,
                    "Could not insert key [" + entry.getKey() + "] in [" + authority + "]");
        }
    }

    /**
     * Entries are inserted one by one with no rollback, so a failure leaves the earlier ones
     * stored and skips the rest. ERR_CLIENT_INSERT_ALL tells this case apart from a single
     * insertEntry failure.
     */
    public void insertEntries(List<KeyValueEntry> entries) throws KeyValueStorageException {
        for (KeyValueEntry entry : entries) {
            if (resolver.insert(entryUri(authority), toValues(entry)) == null) {
                throw new ProviderClientException(ErrorCode.ERR_CLIENT_INSERT_ALL,
                        "Could not insert key [" + entry.getKey() + "]");
            }
        }
    }

    public void updateEntry(KeyValueEntry entry) throws KeyValueStorageException {
        updateEntry(authority, entry);
    }

    public void updateEntry(String authority, KeyValueEntry entry) throws KeyValueStorageException {
        // Rows are matched by the entry's key. Zero changed rows, as for an absent key, throws
        // ERR_CLIENT_UPDATE_ELEM rather than inserting the entry.
        if (resolver.update(entryUri(authority), toValues(entry), KEY_SELECTION, new String[]{entry.getKey()}) == 0) {
            throw new ProviderClientException(ErrorCode.ERR_CLIENT_UPDATE_ELEM,
                    "Could not update key [" + entry.getKey() + "] in [" + authority + "]");
        }
    }

    public void removeValue(String key) throws KeyValueStorageException {
        removeEntry(authority, key);
    }

    public void removeEntry(String authority, String key) throws KeyValueStorageException {
        // Deleting a key that is not present throws ERR_CLIENT_DELETE_ELEM.
        if (resolver.delete(entryUri(authority), KEY_SELECTION, new String[]{key}) == 0) {
            throw new ProviderClientException(ErrorCode.ERR_CLIENT_DELETE_ELEM,
                    "Could not remove key [" + key + "] from [" + authority + "]");
        }
    }

    public void clear() {
        clear(authority);
    }

    public void clear(String authority) {
        // Deletes every entry without checking the count, so clearing an empty store succeeds.
        resolver.delete(entryUri(authority), null, null);
    }
}
