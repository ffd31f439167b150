/*
 * Holds a provider's authority and priority as read from Content Provider cursor rows. fromCursor
 * parses the row the cursor currently points at, and listFromCursor walks every row through it and
 * then closes the cursor. The authority doubles as the KeyHolder key, while equality and hashing
 * use both fields, and PriorityComparator orders instances by getPriority.
 */
package welvinia;

import android.database.Cursor;

import com.rensatec.sl.ar.android.storage.pss.exception.CursorParsingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Almacena los datos recuperados del {@link android.database.Cursor} del Content Provider.
 */
public class ProviderInfo2 implements KeyHolder {
    private String authority;
    private long priority;

    /**
     * @param authority Autoridad
     * @param priority  Prioridad
     */
    public ProviderInfo2(String authority, long priority) {
        this.authority = authority;
        this.priority = priority;
    }

    /**
     * Nos permite tener un objeto {@link ProviderInfo2} directamente desde un cursor.
     *
     * @param cursor Cursor con los datos del objeto.
     */
    public static ProviderInfo2 fromCursor(Cursor cursor) throws CursorParsingException {
        // Reads only the current row and never moves the cursor; a null or empty cursor yields
        // null rather than an exception.
        if (cursor != null && cursor.getCount() > 0) {
            int idxN = cursor.getColumnIndex(ProviderColumns.PROVIDER_NAME);
            if (idxN == -1) {
                throw new CursorParsingException(ErrorCode.ERR_PARSING_INVALID_SCHEME,
                        "Invalid row scheme, no '" + ProviderColumns.PROVIDER_NAME
                                + "' column was founded");
            }
            String name = cursor.getString(idxN);
            // A blank authority such as " " is rejected because it serves as the key.
            if (name == null || name.trim().isEmpty()) {
                throw new CursorParsingException(ErrorCode.ERR_PARSING_NULL_UNIQUE_ID,
                        "Could not parse application info authority: Null or invalid repository entry representation");
            }

            try {
                // Unlike the name column, a missing priority column is detected by exception and
                // mapped to ERR_PARSING_COLUMN_NOT_FOUND.
                int idxP = cursor.getColumnIndexOrThrow(ProviderColumns.PRIORITY);
                long priority = cursor.getLong(idxP);
                return new ProviderInfo2(name, priority);
            } catch (IllegalArgumentException e) {
                throw new CursorParsingException(ErrorCode.ERR_PARSING_COLUMN_NOT_FOUND,
                        "Could not get column index", e);
            }
        }
        return null;
    }

    /**
     * Devuelve listado con el resultado de una consulta de cursor.
     *
     * @param cursor Resultado de la consulta
     * @return listado con el resultado de una consulta de cursor.
     */
    public static List<ProviderInfo2> listFromCursor(Cursor cursor) throws CursorParsingException {
        if (cursor != null) {
            try {
                int rowCount = cursor.getCount();
                // An empty cursor returns early but still inside the try, so it is closed too.
                if (rowCount == 0) {
                    return Collections.emptyList();
                }

                List<ProviderInfo2> providers = new ArrayList<>(rowCount);
                // Repositions first because the cursor may arrive at any row; each pass parses the
                // current row, then advances until past the last one.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProviderInfo2 providerInfo = fromCursor(cursor);
                    if (providerInfo != null) {
                        providers.add(providerInfo);
                    } else {
                        throw new CursorParsingException(ErrorCode.ERR_PARSING_SINGLE_ROW,
                                "Could not get the currnt row");
                    }
                    cursor.moveToNext();
                }

                return providers;
            } finally {
                // Runs on every outcome, including a parsing exception thrown partway through, so
                // callers must not reuse the cursor after this call.
                cursor.close();
            }


        }
        // A null cursor gives an immutable empty list, as does an empty one.
        return Collections.emptyList();
    }

    @Override
    public String getKey() {
        // Two instances with the same authority but different priorities share a key yet are not
        // equal.
        return authority;
    }

    public String getAuthorityName() {
        return authority;
    }

    public long getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProviderInfo2 other = (ProviderInfo2) obj;
        if (authority == null) {
            if (other.authority != null)
                return false;
        } else if (!authority.equals(other.authority))
            return false;
        if (priority != other.priority)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((authority == null) ? 0 : authority.hashCode());
        // Folds the 64-bit priority into an int; for a null authority and priority 7, result is 31
        // * (31 * 1 + 0) + 7 = 968.
        result = prime * result + (int) (priority ^ (priority >>> 32));
        return result;
    }


    @Override
    public String toString() {
        return "ProviderInfo [authority=" + authority + ", priority=" + priority + "]";
    }

}
