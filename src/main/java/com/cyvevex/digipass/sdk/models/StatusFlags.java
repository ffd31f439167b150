package com.cyvevex.digipass.sdk.models;

/**
 * The 4-byte codeword of an application split into bits and small fields (MessageCodec.decodeFlags);
 * raw keeps the original bytes. Public fields, no checks.
 */
public final class StatusFlags {
    public byte[] raw = new byte[4];
    public boolean flag31, flag30, flag28, flag27, flag25, flag23, flag8, flag24, flag22, flag14, flag12, flag11, flag10;
    public boolean pairedA, pairedB, alternateQr, alternateUp, bit15Alt;
    public long field20, field16, field4;
    /** Bit 0x8000. */
    public boolean timeBased;
    /** Bit 0x2000. */
    public boolean counterBased;
    /** Bit 0x4000000. */
    public boolean hmacMode;
    /** Bit 0x200. */
    public boolean calendarMode;
    /** Bits 0x10000 and 0x20000. */
    public boolean firstHalf;
    public boolean secondHalf;
    /** Bits 18-19. */
    public long encodingType;
    /** Bits 0-3. */
    public long timeStep;
    /** Read and set by CodeGenerator only. */
    public boolean supportsChecksum, headerMode, dataMode, paddedBlocks, chained, useFirstWord, useSecondWord,
            copyLastByte, foldHalves, outputFirst, outputSecond, useTripleDes, tripleStep, extraEncrypt;
    public int zeroPadCount, padLow, padHigh;
}
