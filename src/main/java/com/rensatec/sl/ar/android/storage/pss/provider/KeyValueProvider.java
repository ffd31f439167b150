/*
 * Serves query, insert, update and delete on table kv through shared helpers. Each helper first
 * checks the Uri's authority against the one captured in attachInfo. For Uris with two or more
 * path segments, the helpers then narrow the selection to the row whose id is the second segment.
 * Subclasses in this package can call the helpers with another table and id column. Errors surface
 * as unchecked ProviderException carrying an ErrorCode.
 */
package com.rensatec.sl.ar.android.storage.pss.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.rensatec.sl.ar.android.storage.pss.exception.ProviderException;

import welvinia.ErrorCode;
import welvinia.KeyValueDbHelper;
import welvinia.UriPathSegments;

/**
 * Content provider over the key-value database: "entry" Uris work on table "kv", item Uris
 * ("entry/<n>") on the row of that id. Only Uris of this provider's own authority are served.
 */
public abstract class KeyValueProvider extends ContentProvider {

    private static final String TAG = "KeyValueProvider";

    SQLiteOpenHelper dbHelper;
    String masterAuthority;

    void initStorage() {
        dbHelper = new KeyValueDbHelper(getContext());
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (info != null) {
            // Stored before super.attachInfo, which calls onCreate, so the authority is known
            // before any request arrives.
            masterAuthority = info.authority;
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        // A RuntimeException from creating the helper is logged, and onCreate returns false
        // instead of letting it propagate.
        try {
            initStorage();
            return true;
        } catch (RuntimeException ex) {
            Log.e(TAG, "Could not init provider [" + ErrorCode.ERR_PVDR_INIT + "]", ex);
            return false;
        }
    }

    String unknownUriMessage(Uri uri) {
        return "Unknown uri: " + uri;
    }

    private void checkAuthority(Uri uri) {
        if (uri == null) {
            throw new ProviderException(ErrorCode.ERR_PVDR_NULL_URI, "Null uri");
        }
        if (!uri.getAuthority().equals(masterAuthority)) {
            throw new ProviderException(ErrorCode.ERR_PVDR_INVALID_CALLER_PROVIDER,
                    "Uri [" + uri + "] does not belong to provider [" + masterAuthority + "]");
        }
    }

    /**
     * Adds "idColumn = <n>" to the selection for item Uris.
     */
    private String[] itemSelection(Uri uri, String idColumn, String selection, String[] args) {
        // Fewer than two segments means a whole-table Uri such as entry; null tells callers to
        // keep their own selection and args.
        if (uri.getPathSegments().size() < 2) {
            return null;
        }
        if (idColumn == null) {
            throw new ProviderException(ErrorCode.ERR_PVDR_UNIQUE_ID_COLUMN, "No id column for uri: " + uri);
        }
        String where = idColumn + "=?" + (selection == null ? "" : " AND (" + selection + ")");
        // Two extra slots: index 0 holds the where clause and index 1 the id, so the id binds to
        // the first ? ahead of the caller's args.
        String[] newArgs = new String[(args == null ? 0 : args.length) + 2];
        newArgs[0] = where;
        newArgs[1] = UriPathSegments.getSecondPathSegment(uri);
        if (args != null) {
            System.arraycopy(args, 0, newArgs, 2, args.length);
        }
        return newArgs;
    }

    /**
     * Strips the packed where clause off an itemSelection result, leaving only the bind arguments.
     */
    private static String[] tail(String[] all) {
        String[] rest = new String[all.length - 1];
        System.arraycopy(all, 1, rest, 0, rest.length);
        return rest;
    }

    Cursor keyValueQuery(Uri uri, String table, String idColumn, String[] projection,
                         String selection, String[] args, String sortOrder) {
        checkAuthority(uri);
        String[] item = itemSelection(uri, idColumn, selection, args);
        if (item != null) {
            selection = item[0];
            args = tail(item);
        }
        return dbHelper.getReadableDatabase().query(table, projection, selection, args, null, null, sortOrder);
    }

    int keyValueDelete(Uri uri, String table, String idColumn, String selection, String[] args) {
        checkAuthority(uri);
        String[] item = itemSelection(uri, idColumn, selection, args);
        if (item != null) {
            selection = item[0];
            args = tail(item);
        }
        return dbHelper.getWritableDatabase().delete(table, selection, args);
    }

    Uri keyValueInsert(Uri uri, String table, ContentValues values) {
        checkAuthority(uri);
        long id = dbHelper.getWritableDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure rather than throwing, so that case is turned
        // into a ProviderException.
        if (id == -1) {
            throw new ProviderException(ErrorCode.ERR_PVDR_INSERT_ROW, "Could not insert row in: " + uri);
        }
        // The new row id is appended to the request Uri, so row 7 inserted through .../entry gives
        // .../entry/7, an item Uri that the other operations accept.
        return ContentUris.withAppendedId(uri, id);
    }

    int keyValueUpdate(Uri uri, String table, String idColumn, ContentValues values,
                       String selection, String[] args) {
        checkAuthority(uri);
        String[] item = itemSelection(uri, idColumn, selection, args);
        if (item != null) {
            selection = item[0];
            args = tail(item);
        }
        return dbHelper.getWritableDatabase().update(table, values, selection, args);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // rowid is SQLite's implicit row key, so item Uris address rows without a declared id
        // column.
        return keyValueQuery(uri, "kv", "rowid", projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return keyValueInsert(uri, "kv", values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return keyValueUpdate(uri, "kv", "rowid", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return keyValueDelete(uri, "kv", "rowid", selection, selectionArgs);
    }
}
