/*
 * Holds one stored row: its key, the value string as stored, and creation and modification times
 * in epoch milliseconds. It can also build such a row from a Cursor. setValue keeps modifiedAt
 * current, while the key and createdAt stay fixed after construction.
 */
package welvinia;

import android.database.Cursor;

import com.rensatec.sl.ar.android.storage.pss.exception.CursorParsingException;

public class KeyValueEntry implements KeyHolder {

    private String key;
    private String value;
    private long createdAt;
    private long modifiedAt;

    public KeyValueEntry(String key, String value, long createdAt, long modifiedAt) {
        this.key = key;
        this.value = value;
        this.createdAt = createdAt;
        this.modifiedAt = modifiedAt;
    }

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first; a null or empty cursor gives null.
     */
    public static KeyValueEntry fromCursor(Cursor cursor) throws CursorParsingException {
        KeyValueEntry result = null;

        if (cursor != null && cursor.getCount() != 0) {

            int keyIndex = cursor.getColumnIndex("key");

            // A missing 'key' column and a null or blank key each raise their own error code. The
            // other three columns go through getColumnIndexOrThrow, whose IllegalArgumentException
            // is wrapped as ERR_PARSING_COLUMN_NOT_FOUND.
            if (keyIndex == -1) {
                throw new CursorParsingException(
                        ErrorCode.ERR_PARSING_INVALID_SCHEME,
                        "Invalid row scheme, no 'key' column was founded");
            }

            String key = cursor.getString(keyIndex);

            if (key == null || key.trim().isEmpty()) {
                throw new CursorParsingException(
                        ErrorCode.ERR_PARSING_NULL_UNIQUE_ID,
                        "Could not parse key: Null or invalid repository entry representation");
            }

            String val;

            try {
                val = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                long createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("createdAt"));
                long modifiedAt = cursor.getLong(cursor.getColumnIndexOrThrow("modifiedAt"));

                result = new KeyValueEntry(key, val, createdAt, modifiedAt);

            } catch (IllegalArgumentException iae) {
                throw new CursorParsingException(
                        ErrorCode.ERR_PARSING_COLUMN_NOT_FOUND,
                        "Could not get column index", iae);
            }
        }

        return result;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Changes the value and refreshes modifiedAt in one step; the key and createdAt are left
     * unchanged.
     */
    public void setValue(String newVal) {
        this.value = newVal;
        this.modifiedAt = System.currentTimeMillis();
    }

    /**
     * Returns the same string as getKey.
     */
    public String getUniqueId() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getCreatedAt() { return createdAt; }

    public long getModifiedAt() { return modifiedAt; }

    @Override
    public String toString(){
        // Includes the key and value but not the timestamps.
        return "KeyValueEntry{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
