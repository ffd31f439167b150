package com.cyvevex.digipass.sdk.models;

/**
 * Token settings read from the static vector (MessageCodec fills it, the engine reads it). Public
 * fields, no checks; the comments give the fixed-layout byte or the TLV tag each one comes from.
 */
public final class HeaderSection {
    /** SV[1] / header byte 1. */
    public byte version;
    /** 3 bytes of SV[2..4] and 7 of DV[2..8], or tags 73/47 and 1. */
    public String serialNumber;
    /** SV[5..20] / tag 2: the token secret. */
    public byte[] masterKey = new byte[16];
    /** SV[23] != 15 / tag 3. */
    public boolean passwordMandatory;
    /** SV[24] / tag 4. */
    public int passwordMinLength;
    /** 32, or tag 62 (8..32). */
    public byte passwordMaxLength;
    /** SV[25] == 2 / tag 7. */
    public boolean weakPasswordControl;
    /** SV[23] / tag 11. */
    public byte passwordCheckLevel;
    /** SV[26] / tag 8: wrong passwords allowed. */
    public byte passwordFatal;
    /** SV[50] low nibble: wrong reactivations allowed. */
    public byte reactivationFatal;
    /** SV[30] / tag 10: 0 resets the penalty. */
    public byte penaltyReset;
    /** SV[29] low nibble / tag 9. */
    public int iterationNumber;
    /** 0, or tag 56: iterations are iterationNumber x 10^iterationPower. */
    public byte iterationPower;
    /** SV[22] bit 0x20 / tag 12. */
    public boolean highSecurity;
    /** Tag 13 (present with a DIGIPASS Plus application). */
    public boolean dpPlusHighSecurity;
    /** Tag 60: the record holds a master application (tag 61). */
    public boolean multiDeviceEnabled;
    /** 0, or tag 70 (3..10). */
    public byte deviceIdDigits;
    /** 255, or tag 5. */
    public int maxValue;
    /** Tags 6, 14, 15, 16 and 71; !(SV[22] bit 2) for allowsRead. */
    public boolean dirty;
    public boolean allowsRead;
    public boolean flagR;
    public boolean flagS;
    public boolean optionFlag;
    /** Read by the engine, not held by either record layout: they stay false / 0 / null. */
    public boolean activationCodeHexa;
    public boolean useChecksum;
    public boolean useSecretDerivation;
    public boolean offlineEnabled;
    public boolean passwordRequired;
    public boolean hashKeyDerivation;
    public int deviceIdBitsNumber;
    public int codeLength;
    public String deviceId;
}
