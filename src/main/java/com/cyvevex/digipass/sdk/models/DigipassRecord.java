/*
 * Holds one record's state in public mutable fields; header starts at 4 bytes and the eight other
 * arrays at 16, though any can be reassigned.
 */
package com.cyvevex.digipass.sdk.models;

public final class DigipassRecord implements DigipassRecordSource {
    public boolean active;
    public boolean enabled;
    public byte flags;
    public byte[] header = new byte[4];
    public byte mode;
    public byte option;
    /**
     * A signed Java byte, so values above 127 read as negative unless masked with 0xFF.
     */
    public byte retries;
    public boolean locked;
    public boolean valid;
    public byte version;
    public byte length;
    public byte status;
    public byte type;
    public byte usage;
    public byte[] staticVector = new byte[16];
    public byte[] dynamicVector = new byte[16];
    public byte[] initialVector = new byte[16];
    public byte[] encryptionKey = new byte[16];
    public byte[] password = new byte[16];
    public byte[] serialNumber = new byte[16];
    public byte[] salt = new byte[16];
    public byte[] token = new byte[16];
}
