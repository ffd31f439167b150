package com.cyvevex.digipass.managers;

/**
 * Persistent store of the token vectors used by VDS_ApplicationManager (keys "sv" and "dv").
 * Failures are reported as VDS_StorageException.
 */
public interface IVDS_Storage {

    /** Reloads the stored values. */
    void update();

    /** Returns the value under the key, or null when none is stored. */
    byte[] getBytes(String key);

    void setBytes(String key, byte[] value);

    /** Persists the values set since the last write. */
    void write();
}
