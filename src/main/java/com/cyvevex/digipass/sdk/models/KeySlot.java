package com.cyvevex.digipass.sdk.models;

/**
 * One application of a token (MessageCodec fills it from the static and dynamic vectors). Public
 * fields, no checks.
 */
public final class KeySlot {
    public boolean active;
    /** Tag 18: a DIGIPASS Plus application. */
    public boolean locked;
    /** 1..8, or 100 for the master application. */
    public byte index;
    public String name;
    public StatusFlags flags;
    /** SV[48] / tag 24: number of data fields (0..8). */
    public byte mode;
    /** Minimum and maximum length of each data field. */
    public byte[] startValues = new byte[8];
    public byte[] maxValues = new byte[8];
    public boolean pinRequired;
    /** Response length and host code length. */
    public int length;
    public int offset;
    public boolean counterEnabled;
    /** Output type (0 decimal, 1 hexadecimal, 2 alphanumeric). */
    public byte option;
    public long eventCounter;
    /** Last time used. */
    public long timeCounter;
    /** DigipassActivator.getApplicationKind of the slot. */
    public byte derivedKey;
    /** Read by the engine, not held by either record layout: they stay false / 0. */
    public boolean dpPlus;
    public boolean checkDigit;
    public boolean hasCheckDigit;
    public boolean extraRound;
    public int authenticationType;
    public Config config = new Config();

    /** Time and event settings of the application. */
    public static final class Config {
        public boolean timeBased;
        public boolean eventBased;
        public boolean timeStepShift;
        public boolean scoreCapable;
        public boolean fixedOutput;
        public boolean passwordOnly;
        public boolean needsServer;
        public boolean offlineAllowed;
        public long timeStep;
        public long initialCounter;
        public byte[] codeword = new byte[4];
    }
}
