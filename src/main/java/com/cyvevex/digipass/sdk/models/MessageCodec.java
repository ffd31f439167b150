/*
 * Parses and writes the stored records of an activator in two layouts, chosen by the version byte
 * at index 1 of the static data: a fixed 56-byte layout for versions up to 7 and a
 * tag-length-value layout otherwise. The public parse methods run validate, plus validatePair for
 * the dynamic half, and then buildFromPair. buildFromPair either copies fixed offsets into the
 * activator's deviceInfo, runtimeState and two key slots, or passes the static bytes to
 * fillFromTlv and the dynamic bytes to fillSecondary. The TLV path splits bytes into TlvEntry
 * lists with splitTlv, reads each entry through length- and range-checked helpers, and then
 * requires a set of tags with checkRequiredTags. serialize goes the other way and writes only the
 * dynamic half, in the form the parse side reads back; failed checks throw CodecException with a
 * negative code.
 */
package com.cyvevex.digipass.sdk.models;

import com.cyvevex.digipass.sdk.DigipassSDKConstants;
import com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.ByteCodec;
import com.cyvevex.digipass.sdk.obfuscated.DigipassActivator;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Holds only static methods and no fields of its own, so each call works only on the arrays and
 * activator passed in.
 */
public final class MessageCodec implements DigipassSDKConstants
{
    /**
     * Validates both halves with validatePair and then builds with buildFromPair; the first
     * failing check throws, so a partly filled activator is never returned.
     */
    public static DigipassActivator parse(final byte[] staticData, final byte[] dynamicData) throws CodecException {
        validatePair(staticData, dynamicData);
        return buildFromPair(staticData, dynamicData);
    }
    
    /**
     * Same as parse, but also rejects the key when checkKeyLength returns nonzero and throws that
     * code itself. The data is validated first, so bad data is reported before a bad key, and the
     * key is not used past this length check.
     */
    public static DigipassActivator parseChecked(final byte[] staticData, final byte[] dynamicData, final byte[] key) throws CodecException {
        validatePair(staticData, dynamicData);
        final int keyError = DigipassActivator.checkKeyLength(key);
        if (keyError != 0) {
            throw new CodecException(keyError);
        }
        return buildFromPair(staticData, dynamicData);
    }
    
    /**
     * Builds an activator from the static half alone. For the fixed layout it passes a zero-filled
     * 56-byte dynamic array, so status, type, mode and both event counters start at 0. For the TLV
     * layout it skips fillSecondary, so no runtime tags are read.
     */
    public static DigipassActivator parseRecord(final byte[] staticData) throws CodecException {
        validate(staticData);
        DigipassActivator activator;
        // The version byte is a signed Java byte, so stored values 128 to 255 compare as negative
        // and also take this branch.
        if (staticData[1] <= 7) {
            activator = buildFromPair(staticData, new byte[56]);
        }
        else {
            activator = new DigipassActivator();
            fillFromTlv(staticData, activator);
        }
        return activator;
    }
    
    /**
     * Checks shape and, for the fixed layout, field ranges, without building anything. A null
     * array gives -4001, a wrong length gives -4002 and a field out of range gives -4003. TLV
     * records are only length-checked here; their contents are checked during fillFromTlv.
     */
    public static void validate(final byte[] staticData) throws CodecException {
        int result = -4001;
        if (staticData == null) {
            throw new CodecException(-4001);
        }
        if (staticData.length <= 1) {
            throw new CodecException(-4002);
        }
        // version 7 and below use a fixed 56-byte layout
        if (staticData[1] <= 7) {
            // Fixed-layout records must be exactly 56 bytes long; below, byte 0 must also hold 56.
            if (staticData.length != 56) {
                throw new CodecException(-4002);
            }
            // The labelled block lets each failing check set its code and jump straight to the
            // throw after the block; only reaching the end sets result to 0.
            check: {
                if (UtilitiesSDK.isNullOrEmpty(staticData)) {
                    break check;
                }
                // A record of the right length whose byte 0 holds anything other than 56 still
                // gives -4002.
                final byte recordLength = staticData[0];
                if (staticData.length != 56 || recordLength != 56) {
                    result = -4002;
                    break check;
                }
                // Byte 21 is read unsigned and must be one of twelve listed values; for example
                // 139 passes, while 140 yields -4003.
                final int value21 = staticData[21] & 0xFF;
                if (value21 != 27 && value21 != 47 && value21 != 139 && value21 != 159 && value21 != 34 && value21 != 54 && value21 != 146 && value21 != 166 && value21 != 30 && value21 != 46 && value21 != 142 && value21 != 158) {
                    result = -4003;
                    break check;
                }
                final byte pinMode = staticData[23];
                if (pinMode != 0 && pinMode != 1 && pinMode != 2 && pinMode != 15) {
                    result = -4003;
                    break check;
                }
                final byte maxRetries = staticData[24];
                // When pinMode is 15 the retry count is not range-checked at all; otherwise it
                // must be 4 to 15.
                if (pinMode != 15 && (maxRetries < 4 || maxRetries > 15)) {
                    result = -4003;
                    break check;
                }
                final byte encryptionMode = staticData[25];
                if (encryptionMode != 0 && encryptionMode != 1 && encryptionMode != 2) {
                    result = -4003;
                    break check;
                }
                final byte option26 = staticData[26];
                if (option26 < 0 || option26 > 9) {
                    result = -4003;
                    break check;
                }
                final byte value27 = staticData[27];
                // 15 is accepted here in addition to 0 to 9, the same rule as the low nibble of
                // byte 50.
                if (value27 != 15 && (value27 < 0 || value27 > 9)) {
                    result = -4003;
                    break check;
                }
                // Read unsigned, so a stored 0xC8 counts as 200 and passes, while 0xC9 (201)
                // fails.
                final int value28 = staticData[28] & 0xFF;
                if (value28 < 10 || value28 > 200) {
                    result = -4003;
                    break check;
                }
                final int high29 = (staticData[29] & 0xF0) >> 4;
                if (high29 < 0 || high29 > 255) {
                    result = -4003;
                    break check;
                }
                final byte mode30 = staticData[30];
                // A nonzero high nibble in byte 29 is allowed only when byte 30 is 1;
                // buildFromPair later keeps only the low nibble of byte 29.
                if (high29 != 0 && mode30 != 1) {
                    result = -4003;
                    break check;
                }
                // The low nibble of byte 36 is the first slot's length and the high nibble is its
                // offset; a length nibble of 0 means 16. Example: byte 36 = 0x25 gives length 5
                // and offset 2.
                int length1 = staticData[36] & 0xF;
                final byte option1 = staticData[39];
                if (length1 == 0) {
                    length1 = 16;
                }
                int maxLength1 = 16;
                if (option1 == 2) {
                    // lengths 1 to 4 stand for 17 to 20 here
                    maxLength1 = 20;
                    switch (length1) {
                        case 1: {
                            length1 = 17;
                            break;
                        }
                        case 2: {
                            length1 = 18;
                            break;
                        }
                        case 3: {
                            length1 = 19;
                            break;
                        }
                        case 4: {
                            length1 = 20;
                            break;
                        }
                    }
                }
                // Example: with option1 = 2 and a nibble of 3, the length becomes 19, within the
                // limit of 20. With any other option, a nibble of 3 stays 3 and fails the minimum
                // of 4.
                if (length1 < 4 || length1 > maxLength1) {
                    result = -4003;
                    break check;
                }
                final int offset1 = (staticData[36] & 0xF0) >> 4;
                // Offset plus length must fit within the limit, and when byte 37 is 1 the offset
                // must be 0. Example: length 16 (nibble 0) with offset 1 fails under limit 16 but
                // passes when the option is 2 and the limit is 20.
                if (offset1 < 0 || offset1 > 10 || length1 + offset1 > maxLength1 || (staticData[37] == 1 && offset1 > 0)) {
                    result = -4003;
                    break check;
                }
                // The second slot follows the same rules nine bytes further on, at bytes 45, 46
                // and 49, except that its option byte must also lie in 0 to 2.
                int length2 = staticData[45] & 0xF;
                final byte option2 = staticData[49];
                if (option2 < 0 || option2 > 2) {
                    result = -4003;
                    break check;
                }
                if (length2 == 0) {
                    length2 = 16;
                }
                int maxLength2 = 16;
                if (option2 == 2) {
                    maxLength2 = 20;
                    switch (length2) {
                        case 1: {
                            length2 = 17;
                            break;
                        }
                        case 2: {
                            length2 = 18;
                            break;
                        }
                        case 3: {
                            length2 = 19;
                            break;
                        }
                        case 4: {
                            length2 = 20;
                            break;
                        }
                    }
                }
                if (length2 < 4 || length2 > maxLength2) {
                    result = -4003;
                    break check;
                }
                final int offset2 = (staticData[45] & 0xF0) >> 4;
                if (offset2 < 0 || offset2 > 10 || length2 + offset2 > maxLength2 || (staticData[46] == 1 && offset2 > 0)) {
                    result = -4003;
                    break check;
                }
                final byte value47 = staticData[47];
                if (value47 < 0 || value47 > 3) {
                    result = -4003;
                    break check;
                }
                final byte mode2 = staticData[48];
                if (mode2 < 0 || mode2 > 8) {
                    result = -4003;
                    break check;
                }
                // buildFromPair stores this low nibble of byte 50 as reactivationFatal.
                final int lengthA = staticData[50] & 0xF;
                if (lengthA != 15 && (lengthA < 0 || lengthA > 9)) {
                    result = -4003;
                    break check;
                }
                final int high50 = (staticData[50] & 0xF0) >> 4;
                if (high50 < 0 || high50 > 1) {
                    result = -4003;
                    break check;
                }
                // Bytes 51 and 52 each split into a low nibble of 0 to 7 and a high nibble of 0 to
                // 3.
                final int low51 = staticData[51] & 0xF;
                if (low51 < 0 || low51 > 7) {
                    result = -4003;
                    break check;
                }
                final int high51 = (staticData[51] & 0xF0) >> 4;
                if (high51 < 0 || high51 > 3) {
                    result = -4003;
                    break check;
                }
                final int low52 = staticData[52] & 0xF;
                if (low52 < 0 || low52 > 7) {
                    result = -4003;
                    break check;
                }
                final int high52 = (staticData[52] & 0xF0) >> 4;
                if (high52 < 0 || high52 > 3) {
                    result = -4003;
                    break check;
                }
                final byte value53 = staticData[53];
                if (value53 < 0 || value53 > 1) {
                    result = -4003;
                    break check;
                }
                result = 0;
            }
            // Any nonzero code set by a failing check above is thrown here; 0 means every range
            // check passed.
            if (result != 0) {
                throw new CodecException(result);
            }
        }
        else if (staticData.length < 91 || staticData.length > 958) {
            throw new CodecException(-4002);
        }
    }
    
    /**
     * Checks the static half with validate, then checks the dynamic half against the layout that
     * the static version byte selects: exactly 56 bytes for the fixed layout, or 80 to 306 bytes
     * for TLV. A null dynamic array gives -4004 and a wrong length gives -4005.
     */
    private static void validatePair(final byte[] staticData, final byte[] dynamicData) throws CodecException {
        validate(staticData);
        if (dynamicData == null) {
            throw new CodecException(-4004);
        }
        if (staticData[1] <= 7) {
            if (dynamicData.length != 56) {
                throw new CodecException(-4005);
            }
        }
        else if (dynamicData.length < 80 || dynamicData.length > 306) {
            throw new CodecException(-4005);
        }
    }
    
    /**
     * Fills a new activator either from fixed offsets or by TLV parsing. In the TLV case
     * fillFromTlv must run before fillSecondary, because fillSecondary's slot entries look up
     * slots by index through findApplication, and fillFromTlv is what creates those slots.
     */
    private static DigipassActivator buildFromPair(final byte[] staticData, final byte[] dynamicData) throws CodecException {
        final DigipassActivator digipassActivator = new DigipassActivator();
        if (staticData[1] <= 7) {
            digipassActivator.deviceInfo.version = staticData[1];
            // The serial number has 10 characters: 3 from static bytes 2 to 4 and 7 from dynamic
            // bytes 2 to 8, decoded with the platform default charset. serialize writes the bytes
            // from index 3 onward back into dynamic bytes 2 to 8.
            digipassActivator.deviceInfo.serialNumber = new String(staticData, 2, 3) + new String(dynamicData, 2, 7);
            // Static bytes 5 to 20 are copied into the masterKey array the activator already
            // holds, so that array needs room for 16 bytes.
            System.arraycopy(staticData, 5, digipassActivator.deviceInfo.masterKey, 0, 16);
            // A pinMode of 15 in byte 23 means no password is mandatory; the same byte is also
            // kept as passwordCheckLevel, and validate has already limited it to 0, 1, 2 or 15.
            digipassActivator.deviceInfo.passwordMandatory = (staticData[23] != 15);
            digipassActivator.deviceInfo.passwordMinLength = staticData[24];
            digipassActivator.deviceInfo.maxValue = 255;
            digipassActivator.deviceInfo.weakPasswordControl = (staticData[25] == 2);
            digipassActivator.deviceInfo.passwordCheckLevel = staticData[23];
            digipassActivator.deviceInfo.passwordFatal = staticData[26];
            digipassActivator.deviceInfo.reactivationFatal = (byte)(staticData[50] & 0xF);
            digipassActivator.deviceInfo.penaltyReset = staticData[30];
            digipassActivator.deviceInfo.iterationNumber = (byte)(staticData[29] & 0xF);
            digipassActivator.deviceInfo.iterationPower = 0;
            digipassActivator.deviceInfo.dirty = false;
            // Byte 22 is a bit field: mask 32 sets highSecurity, and mask 2 when set clears
            // allowsRead.
            digipassActivator.deviceInfo.highSecurity = ByteCodec.hasFlag(staticData[22], 32L);
            digipassActivator.deviceInfo.dpPlusHighSecurity = false;
            digipassActivator.deviceInfo.allowsRead = !ByteCodec.hasFlag(staticData[22], 2L);
            digipassActivator.deviceInfo.flagR = false;
            digipassActivator.deviceInfo.flagS = false;
            digipassActivator.deviceInfo.multiDeviceEnabled = false;
            digipassActivator.deviceInfo.passwordMaxLength = 32;
            // Dynamic byte 0 serves as both status and version in this layout; serialize writes
            // status back to byte 0.
            digipassActivator.runtimeState.status = dynamicData[0];
            digipassActivator.runtimeState.version = digipassActivator.runtimeState.status;
            digipassActivator.runtimeState.type = dynamicData[1];
            System.arraycopy(dynamicData, 50, digipassActivator.runtimeState.header, 0, 4);
            digipassActivator.runtimeState.mode = dynamicData[54];
            digipassActivator.runtimeState.flags = dynamicData[9];
            digipassActivator.runtimeState.staticVector = new byte[16];
            // Dynamic bytes 10 to 25 are copied into the existing dynamicVector, while
            // staticVector and the other 16-byte fields below are replaced with fresh zeroed
            // arrays.
            System.arraycopy(dynamicData, 10, digipassActivator.runtimeState.dynamicVector, 0, 16);
            digipassActivator.runtimeState.initialVector = new byte[16];
            digipassActivator.runtimeState.encryptionKey = new byte[16];
            // enabled mirrors passwordMandatory, so a record with pinMode 15 starts with enabled
            // false.
            digipassActivator.runtimeState.enabled = digipassActivator.deviceInfo.passwordMandatory;
            digipassActivator.runtimeState.length = 0;
            digipassActivator.runtimeState.locked = false;
            digipassActivator.runtimeState.active = false;
            digipassActivator.runtimeState.option = 0;
            digipassActivator.runtimeState.password = new byte[16];
            digipassActivator.runtimeState.serialNumber = new byte[16];
            digipassActivator.runtimeState.retries = 0;
            digipassActivator.runtimeState.salt = new byte[16];
            digipassActivator.runtimeState.token = new byte[16];
            digipassActivator.runtimeState.usage = 0;
            digipassActivator.runtimeState.valid = false;
            // The fixed layout always holds exactly two slots, built from the same two records at
            // different offsets.
            digipassActivator.applicationCount = 2;
            digipassActivator.getApplications()[0] = buildSlot(staticData, dynamicData, 1, digipassActivator);
            digipassActivator.getApplications()[1] = buildSlot(staticData, dynamicData, 2, digipassActivator);
        }
        else {
            fillFromTlv(staticData, digipassActivator);
            fillSecondary(dynamicData, digipassActivator);
        }
        return digipassActivator;
    }
    
    /**
     * Builds one key slot from the fixed layout. Slot 1 reads static bytes 31 to 39 and dynamic
     * bytes 34 to 37. Slot 2 reads the same fields 9 static bytes and 8 dynamic bytes further on,
     * so its flags are bytes 40 to 43, its length nibble is byte 45 and its counter is dynamic
     * bytes 42 to 45. Its mode at 48 and option at 49 are chosen separately.
     */
    private static KeySlot buildSlot(final byte[] staticData, final byte[] dynamicData, final int slotIndex, final DigipassActivator digipassActivator) {
        final KeySlot application = new KeySlot();
        final int staticOffset = (slotIndex == 1) ? 0 : 9;
        final int dynamicOffset = (slotIndex == 1) ? 0 : 8;
        final byte activeByte = staticData[staticOffset + 38];
        // Slot 1, and slot 2 on versions below 7, count any nonzero active byte as active; slot 2
        // on version 7 tests only mask 1 of byte 47.
        if (slotIndex == 1 || digipassActivator.deviceInfo.version < 7) {
            application.active = (activeByte != 0);
        }
        else {
            application.active = ByteCodec.hasFlag(activeByte, 1L);
        }
        application.locked = false;
        application.index = (byte)slotIndex;
        application.name = "";
        final byte[] flagBytes = new byte[4];
        System.arraycopy(staticData, staticOffset + 31, flagBytes, 0, 4);
        application.flags = decodeFlags(flagBytes);
        byte mode;
        if (slotIndex == 1) {
            // Slot 1 has no stored mode, so it is derived from its flags: 1 when secondHalf or firstHalf
            // is set, otherwise 0.
            mode = (byte)((application.flags.secondHalf || application.flags.firstHalf) ? 1 : 0);
        }
        else {
            mode = staticData[48];
        }
        application.mode = mode;
        // Fixed-layout slots have no per-position values, so every start value is 0 and every max
        // value is 16, the same defaults parseSlot applies before it reads tags.
        application.startValues = new byte[8];
        application.maxValues = new byte[8];
        for (int i = 0; i < 8; ++i) {
            application.startValues[i] = 0;
            application.maxValues[i] = 16;
        }
        application.pinRequired = (staticData[staticOffset + 35] != 0);
        // Only the rule that a nibble of 0 means 16 is applied here; otherwise the stored length
        // is the raw low nibble.
        application.length = (byte)(staticData[staticOffset + 36] & 0xF);
        if (application.length == 0) {
            application.length = 16;
        }
        application.offset = (staticData[staticOffset + 36] & 0xF0) >> 4;
        application.counterEnabled = (staticData[staticOffset + 37] != 0);
        application.option = staticData[(slotIndex == 1) ? 39 : 49];
        final byte[] counterBytes = new byte[4];
        System.arraycopy(dynamicData, dynamicOffset + 34, counterBytes, 0, 4);
        // The four counter bytes are converted with ByteCodec.bytesToLong; this layout has no time
        // counter, so it starts at 0.
        application.eventCounter = ByteCodec.bytesToLong(counterBytes);
        application.timeCounter = 0L;
        // derivedKey is computed last, so getApplicationKind sees the slot with all its other
        // fields already set.
        application.derivedKey = DigipassActivator.getApplicationKind(application);
        return application;
    }
    
    /**
     * Turns a 4-byte flag word into named booleans and small numeric fields of StatusFlags, and
     * keeps the raw bytes too. Single bits are tested with ByteCodec.hasFlag against their mask,
     * and multi-bit fields are masked and shifted. Both fixed-layout slots and TLV tag 23 go
     * through here.
     */
    private static StatusFlags decodeFlags(final byte[] raw) {
        final StatusFlags statusFlags = new StatusFlags();
        System.arraycopy(raw, 0, statusFlags.raw, 0, 4);
        final long bits = ByteCodec.bytesToLong(raw);
        statusFlags.flag31 = ByteCodec.hasFlag(bits, -2147483648L);
        statusFlags.flag30 = ByteCodec.hasFlag(bits, 1073741824L);
        statusFlags.flag28 = ByteCodec.hasFlag(bits, 268435456L);
        statusFlags.flag27 = ByteCodec.hasFlag(bits, 134217728L);
        statusFlags.hmacMode = ByteCodec.hasFlag(bits, 67108864L);
        statusFlags.flag25 = ByteCodec.hasFlag(bits, 33554432L);
        statusFlags.flag23 = ByteCodec.hasFlag(bits, 8388608L);
        statusFlags.flag8 = ByteCodec.hasFlag(bits, 256L);
        statusFlags.flag24 = ByteCodec.hasFlag(bits, 16777216L);
        statusFlags.flag22 = ByteCodec.hasFlag(bits, 4194304L);
        // field20 is bits 20 and 21 and encodingType is bits 18 and 19. Example: bits 0x00340000
        // give field20 3, encodingType 1 and, below, field16 4.
        statusFlags.field20 = (0x300000L & bits) >> 20;
        statusFlags.encodingType = (0xC0000L & bits) >> 18;
        statusFlags.secondHalf = ByteCodec.hasFlag(bits, 131072L);
        statusFlags.firstHalf = ByteCodec.hasFlag(bits, 65536L);
        // field16 covers bits 16 to 19, so it overlaps secondHalf, firstHalf and encodingType.
        statusFlags.field16 = (0xF0000L & bits) >> 16;
        // timeBased and bit15Alt both test bit 15 (mask 32768), so they always hold the same
        // value.
        statusFlags.timeBased = ByteCodec.hasFlag(bits, 32768L);
        statusFlags.bit15Alt = ByteCodec.hasFlag(bits, 32768L);
        statusFlags.flag14 = ByteCodec.hasFlag(bits, 16384L);
        statusFlags.counterBased = ByteCodec.hasFlag(bits, 8192L);
        statusFlags.flag12 = ByteCodec.hasFlag(bits, 4096L);
        statusFlags.flag11 = ByteCodec.hasFlag(bits, 2048L);
        statusFlags.flag10 = ByteCodec.hasFlag(bits, 1024L);
        statusFlags.calendarMode = ByteCodec.hasFlag(bits, 512L);
        // field4 is bits 4 to 7 and timeStep is bits 0 to 3; for example, a low byte of 0x3A gives
        // field4 3 and timeStep 10.
        statusFlags.field4 = (0xF0L & bits) >> 4;
        statusFlags.timeStep = (bits & 0xFL);
        // pairedA and pairedB read the flags before the collapsing below, so they still see hmacMode
        // and calendarMode as they were stored.
        statusFlags.pairedA = (statusFlags.flag22 && statusFlags.hmacMode && !statusFlags.calendarMode);
        statusFlags.pairedB = (statusFlags.flag24 && statusFlags.flag10);
        // When both bits of a pair are set, the pair is read as one alternate flag and both
        // original flags are cleared. For example, hmacMode with calendarMode becomes alternateQr alone.
        if (statusFlags.hmacMode && statusFlags.calendarMode) {
            statusFlags.hmacMode = false;
            statusFlags.calendarMode = false;
            statusFlags.alternateQr = true;
        }
        if (statusFlags.flag25 && statusFlags.flag23) {
            statusFlags.flag25 = false;
            statusFlags.flag23 = false;
            statusFlags.alternateUp = true;
        }
        return statusFlags;
    }
    
    /**
     * Parses a static TLV record. Byte 1 is the version, bytes 2 and 3 hold a big-endian count of
     * the bytes that follow, and from byte 4 on comes a flat list of entries. Each known tag fills
     * one deviceInfo field, except tags 17 and 61, which each build a whole key slot through
     * parseSlot. Unknown tags are skipped; a repeated tag overwrites the earlier value, except
     * that a repeated 17 adds another slot.
     */
    private static void fillFromTlv(final byte[] data, final DigipassActivator digipassActivator) throws CodecException {
        final byte[] baseTags = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17 };
        final byte[] tag13 = { 13 };
        final byte[] tag12 = { 12 };
        final byte[] tag61 = { 61 };
        digipassActivator.deviceInfo.version = data[1];
        // Both callers reach this only when the version is above 7, so this leaves 8 as the only
        // version accepted.
        if (digipassActivator.deviceInfo.version > 8) {
            throw new CodecException(-4003);
        }
        // Example: a 100-byte record needs 0 in byte 2 and 96 in byte 3. Both bytes are masked, so
        // values of 0x80 and above are not read as negative.
        if (((data[2] & 0xFF) << 8) + (data[3] & 0xFF) != data.length - 4) {
            throw new CodecException(-4002);
        }
        final Vector entries = splitTlv(data, 4, -4003);
        // Defaults for optional tags are set before the loop, so a matching entry overrides them.
        digipassActivator.deviceInfo.iterationPower = 0;
        digipassActivator.deviceInfo.passwordMaxLength = 32;
        digipassActivator.deviceInfo.deviceIdDigits = 0;
        digipassActivator.deviceInfo.optionFlag = false;
        // Set once any ordinary slot from a tag 17 entry is locked, and never cleared afterwards.
        boolean hasLockedSlot = false;
        for (int i = 0; i < entries.size(); ++i) {
            final TlvEntry tlvEntry = (TlvEntry)entries.elementAt(i);
            switch (tlvEntry.tag) {
                case 17: {
                    hasLockedSlot |= parseSlot(tlvEntry.value, digipassActivator, false);
                    break;
                }
                case 61: {
                    parseSlot(tlvEntry.value, digipassActivator, true);
                    break;
                }
                case 70: {
                    digipassActivator.deviceInfo.deviceIdDigits = readByteInRange(tlvEntry, 3, 10, -4003);
                    break;
                }
                case 62: {
                    digipassActivator.deviceInfo.passwordMaxLength = readByteInRange(tlvEntry, 8, 32, -4003);
                    break;
                }
                case 56: {
                    // readByteInRange returns a Java byte, so a stored 200 ends up as -56.
                    digipassActivator.deviceInfo.iterationPower = readByteInRange(tlvEntry, 0, 255, -4003);
                    break;
                }
                case 1: {
                    digipassActivator.deviceInfo.serialNumber = readText(tlvEntry, 3, -4003);
                    break;
                }
                case 2: {
                    digipassActivator.deviceInfo.masterKey = readBytes(tlvEntry, 16, -4003);
                    break;
                }
                case 3: {
                    digipassActivator.deviceInfo.passwordMandatory = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 4: {
                    // readIntInRange keeps the value as an int from 1 to 255 and reports any
                    // failure as -4003.
                    digipassActivator.deviceInfo.passwordMinLength = readIntInRange(tlvEntry, 1, 255);
                    break;
                }
                case 5: {
                    digipassActivator.deviceInfo.maxValue = readIntInRange(tlvEntry, 1, 255);
                    break;
                }
                case 6: {
                    digipassActivator.deviceInfo.dirty = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 60: {
                    digipassActivator.deviceInfo.multiDeviceEnabled = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 71: {
                    digipassActivator.deviceInfo.optionFlag = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 16: {
                    digipassActivator.deviceInfo.flagS = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 14: {
                    digipassActivator.deviceInfo.allowsRead = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 15: {
                    digipassActivator.deviceInfo.flagR = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 7: {
                    digipassActivator.deviceInfo.weakPasswordControl = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 8: {
                    digipassActivator.deviceInfo.passwordFatal = readByteInRange(tlvEntry, 1, 255, -4003);
                    break;
                }
                case 9: {
                    digipassActivator.deviceInfo.iterationNumber = readIntInRange(tlvEntry, 0, 255);
                    break;
                }
                case 10: {
                    digipassActivator.deviceInfo.penaltyReset = readByteInRange(tlvEntry, 0, 1, -4003);
                    break;
                }
                case 11: {
                    digipassActivator.deviceInfo.passwordCheckLevel = readByteInRange(tlvEntry, 0, 2, -4003);
                    break;
                }
                case 12: {
                    digipassActivator.deviceInfo.highSecurity = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 13: {
                    digipassActivator.deviceInfo.dpPlusHighSecurity = readBoolean(tlvEntry, -4003);
                    break;
                }
            }
        }
        // This layout has no tag for reactivationFatal, so it is always reset to 0.
        digipassActivator.deviceInfo.reactivationFatal = 0;
        // tag 13 is required with a locked slot, tag 12 unless the only slot is locked, tag 61 with multiDeviceEnabled
        final byte[] requiredTags = new byte[15 + ((!hasLockedSlot || digipassActivator.applicationCount > 1) ? 1 : 0) + ((hasLockedSlot ? 1 : 0) + (digipassActivator.deviceInfo.multiDeviceEnabled ? 1 : 0))];
        // pos is the next free index in requiredTags. Example: with no locked slot and
        // multiDeviceEnabled off, 16 tags are required, the 15 base tags plus 12. With the only
        // slot locked and multiDeviceEnabled on, 17 are required: the base tags, 13 and 61.
        int pos = 15;
        System.arraycopy(baseTags, 0, requiredTags, 0, 15);
        if (hasLockedSlot) {
            System.arraycopy(tag13, 0, requiredTags, 15, 1);
            pos = 16;
        }
        if (!hasLockedSlot || digipassActivator.applicationCount > 1) {
            System.arraycopy(tag12, 0, requiredTags, pos, 1);
            ++pos;
        }
        if (digipassActivator.deviceInfo.multiDeviceEnabled) {
            System.arraycopy(tag61, 0, requiredTags, pos, 1);
        }
        // Tags are checked only after every entry is read; baseTags includes 17, so at least one
        // ordinary slot must be present.
        checkRequiredTags(entries, requiredTags, -4003);
    }
    
    /**
     * Parses one slot's nested TLV and stores the slot either as masterApplication or as the next
     * ordinary slot, incrementing applicationCount. The slot is registered before its tags are
     * read, so the count already includes it if a check then throws; the exception then leaves the
     * public parse method and the activator is never returned. Returns whether tag 18 marked the
     * slot locked.
     */
    private static boolean parseSlot(final byte[] values, final DigipassActivator digipassActivator, final boolean master) throws CodecException {
        final byte[] requiredTags = { 19, 18, 20, 21, 24, 23, 22, 41, 42, 43, 44 };
        final KeySlot keySlot = new KeySlot();
        if (master) {
            digipassActivator.masterApplication = keySlot;
        }
        else {
            digipassActivator.getApplications()[digipassActivator.applicationCount++] = keySlot;
        }
        // Tags 25 to 32 set startValues[0..7] and tags 33 to 40 set maxValues[0..7], each in the
        // range 0 to 16. Positions without a tag keep these defaults of 0 and 16.
        for (int i = 0; i < 8; ++i) {
            keySlot.startValues[i] = 0;
            keySlot.maxValues[i] = 16;
        }
        final Vector entries = splitTlv(values, 0, -4003);
        boolean locked = false;
        for (int j = 0; j < entries.size(); ++j) {
            final TlvEntry tlvEntry = (TlvEntry)entries.elementAt(j);
            switch (tlvEntry.tag) {
                case 41: {
                    // In this layout the length is 3 to 16, and a value of 0 does not stand for 16
                    // as it does in the fixed layout.
                    keySlot.length = readIntInRange(tlvEntry, 3, 16);
                    break;
                }
                case 40: {
                    keySlot.maxValues[7] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 39: {
                    keySlot.maxValues[6] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 38: {
                    keySlot.maxValues[5] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 37: {
                    keySlot.maxValues[4] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 36: {
                    keySlot.maxValues[3] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 35: {
                    keySlot.maxValues[2] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 34: {
                    keySlot.maxValues[1] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 33: {
                    keySlot.maxValues[0] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 32: {
                    keySlot.startValues[7] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 31: {
                    keySlot.startValues[6] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 30: {
                    keySlot.startValues[5] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 29: {
                    keySlot.startValues[4] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 28: {
                    keySlot.startValues[3] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 27: {
                    keySlot.startValues[2] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 26: {
                    keySlot.startValues[1] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 25: {
                    keySlot.startValues[0] = readByteInRange(tlvEntry, 0, 16, -4003);
                    break;
                }
                case 42: {
                    keySlot.offset = readIntInRange(tlvEntry, 0, 10);
                    break;
                }
                case 24: {
                    keySlot.mode = readByteInRange(tlvEntry, 0, 8, -4003);
                    break;
                }
                case 23: {
                    // Tag 23 must hold exactly 4 bytes, which then go through decodeFlags like the
                    // fixed-layout flag bytes.
                    keySlot.flags = decodeFlags(readBytes(tlvEntry, 4, -4003));
                    break;
                }
                case 43: {
                    keySlot.counterEnabled = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 22: {
                    keySlot.pinRequired = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 21: {
                    keySlot.name = readText(tlvEntry, 12, -4003);
                    break;
                }
                case 20: {
                    // For the master slot the index is forced to 100 and the tag's value is never
                    // read; fillEntry looks up the same 100 to find this slot again.
                    if (master) {
                        keySlot.index = 100;
                        break;
                    }
                    keySlot.index = readByteInRange(tlvEntry, 1, 8, -4003);
                    break;
                }
                case 18: {
                    keySlot.locked = readBoolean(tlvEntry, -4003);
                    if (keySlot.locked) {
                        locked = true;
                        break;
                    }
                    break;
                }
                case 19: {
                    keySlot.active = readBoolean(tlvEntry, -4003);
                    break;
                }
                case 44: {
                    keySlot.option = readByteInRange(tlvEntry, 0, 2, -4003);
                    break;
                }
            }
        }
        checkRequiredTags(entries, requiredTags, -4003);
        keySlot.derivedKey = DigipassActivator.getApplicationKind(keySlot);
        return locked;
    }
    
    /**
     * Parses the dynamic TLV record into runtimeState and, through fillEntry, updates the counters
     * and active flag of slots that fillFromTlv created. Unlike the static record it has no
     * header: entries start at byte 0 and errors use -4006. After the loop, fields that have no
     * tag are zeroed, required tags are checked and several fields are overridden according to
     * status.
     */
    private static void fillSecondary(final byte[] data, final DigipassActivator digipassActivator) throws CodecException {
        final byte[] requiredTags = { 45, 46, 48, 49, 50, 51, 17 };
        // active defaults to true; tag 59, or a status below 3, can clear it.
        digipassActivator.runtimeState.active = true;
        final Vector entries = splitTlv(data, 0, -4006);
        for (int i = 0; i < entries.size(); ++i) {
            final TlvEntry tlvEntry = (TlvEntry)entries.elementAt(i);
            switch (tlvEntry.tag) {
                case 17: {
                    fillEntry(tlvEntry.value, digipassActivator, false);
                    break;
                }
                case 69: {
                    digipassActivator.runtimeState.valid = readBoolean(tlvEntry, -4006);
                    break;
                }
                case 64: {
                    digipassActivator.runtimeState.serialNumber = readBytes(tlvEntry, 16, -4006);
                    break;
                }
                case 73: {
                    digipassActivator.deviceInfo.serialNumber = readText(tlvEntry, 10, -4006);
                    break;
                }
                case 47: {
                    final HeaderSection deviceInfo = digipassActivator.deviceInfo;
                    // Tag 47 appends 7 characters to the serial already set, while tag 73 replaces
                    // the serial with 10 characters. Entries apply in record order, so with tag 47
                    // alone the 3-character serial from static tag 1 grows to 10.
                    deviceInfo.serialNumber = deviceInfo.serialNumber + readText(tlvEntry, 7, -4006);
                    break;
                }
                case 58: {
                    digipassActivator.runtimeState.locked = readBoolean(tlvEntry, -4006);
                    break;
                }
                case 59: {
                    digipassActivator.runtimeState.active = readBoolean(tlvEntry, -4006);
                    break;
                }
                case 55: {
                    digipassActivator.runtimeState.enabled = readBoolean(tlvEntry, -4006);
                    break;
                }
                case 51: {
                    digipassActivator.runtimeState.encryptionKey = readBytes(tlvEntry, 16, -4006);
                    break;
                }
                case 66: {
                    digipassActivator.runtimeState.token = readBytes(tlvEntry, 16, -4006);
                    break;
                }
                case 48: {
                    digipassActivator.runtimeState.header = readBytes(tlvEntry, 4, -4006);
                    break;
                }
                case 65: {
                    digipassActivator.runtimeState.retries = readByteInRange(tlvEntry, 0, 99, -4006);
                    break;
                }
                case 45: {
                    digipassActivator.runtimeState.status = readByteInRange(tlvEntry, 1, 7, -4006);
                    break;
                }
                case 74: {
                    digipassActivator.runtimeState.version = readByteInRange(tlvEntry, 1, 7, -4006);
                    break;
                }
                case 46: {
                    digipassActivator.runtimeState.type = readByteInRange(tlvEntry, 0, 4, -4006);
                    break;
                }
                case 67: {
                    // The only value accepted for usage is 0; anything else gives -4006.
                    digipassActivator.runtimeState.usage = readByteInRange(tlvEntry, 0, 0, -4006);
                    break;
                }
                case 50: {
                    digipassActivator.runtimeState.dynamicVector = readBytes(tlvEntry, 16, -4006);
                    break;
                }
                case 57: {
                    digipassActivator.runtimeState.length = readByteInRange(tlvEntry, 1, 7, -4006);
                    break;
                }
                case 49: {
                    digipassActivator.runtimeState.mode = readByteInRange(tlvEntry, 0, 255, -4006);
                    break;
                }
                case 63: {
                    digipassActivator.runtimeState.option = readByteInRange(tlvEntry, 1, 31, -4006);
                    break;
                }
                case 61: {
                    fillEntry(tlvEntry.value, digipassActivator, true);
                    break;
                }
            }
        }
        digipassActivator.runtimeState.flags = 0;
        digipassActivator.runtimeState.staticVector = new byte[16];
        digipassActivator.runtimeState.initialVector = new byte[16];
        digipassActivator.runtimeState.password = new byte[16];
        digipassActivator.runtimeState.salt = new byte[16];
        checkRequiredTags(entries, requiredTags, -4006);
        // This runs after checkRequiredTags, which guarantees tag 45 and so a status of 1 to 7.
        // Example: status 2 keeps the enabled value from tag 55 but forces length 2, locked and
        // inactive, while status 1 also resets enabled to passwordMandatory.
        if (digipassActivator.runtimeState.status < 2) {
            digipassActivator.runtimeState.enabled = digipassActivator.deviceInfo.passwordMandatory;
        }
        if (digipassActivator.runtimeState.status < 3) {
            digipassActivator.runtimeState.length = 2;
            digipassActivator.runtimeState.locked = true;
            digipassActivator.runtimeState.active = false;
        }
        // For status 7 the version read from tag 74 is kept; below 7 it is replaced by status.
        if (digipassActivator.runtimeState.status < 7) {
            digipassActivator.runtimeState.version = digipassActivator.runtimeState.status;
        }
    }
    
    /**
     * Reads one slot's runtime entry, holding its index, active flag and two 4-byte counters, all
     * of which are required. It applies the entry to the slot with that index found through
     * findApplication. Values are held in locals and written only after the tag check and the
     * lookup both succeed, so a bad entry leaves the slot unchanged.
     */
    private static void fillEntry(final byte[] data, final DigipassActivator digipassActivator, final boolean master) throws CodecException {
        final byte[] requiredTags = { 20, 52, 54, 53 };
        final Vector entries = splitTlv(data, 0, -4006);
        byte index = 0;
        boolean active = false;
        long timeCounter = 0L;
        long eventCounter = 0L;
        for (int i = 0; i < entries.size(); ++i) {
            final TlvEntry tlvEntry = (TlvEntry)entries.elementAt(i);
            switch (tlvEntry.tag) {
                case 54: {
                    eventCounter = readLong(tlvEntry);
                    break;
                }
                case 53: {
                    timeCounter = readLong(tlvEntry);
                    break;
                }
                case 52: {
                    active = readBoolean(tlvEntry, -4006);
                    break;
                }
                case 20: {
                    // The master entry always looks up index 100, the index parseSlot gives the
                    // master slot.
                    index = master ? 100 : readByteInRange(tlvEntry, 1, 8, -4006);
                    break;
                }
            }
        }
        checkRequiredTags(entries, requiredTags, -4006);
        final KeySlot application = digipassActivator.findApplication(index);
        // A null lookup result is reported as -4006, so every runtime slot entry must name a slot
        // created from the static record.
        if (application == null) {
            throw new CodecException(-4006);
        }
        application.active = active;
        application.eventCounter = eventCounter;
        application.timeCounter = timeCounter;
    }
    
    /**
     * Splits bytes from offset onward into entries of one tag byte, one unsigned length byte and
     * that many value bytes, copying each value into its own array. A null or empty array yields
     * an empty list, which then fails the caller's checkRequiredTags. Example: {17, 3, 20, 1, 2}
     * gives one entry with tag 17, length 3 and value {20, 1, 2}.
     */
    private static Vector splitTlv(final byte[] data, final int offset, final int errorCode) throws CodecException {
        final Vector<TlvEntry> vector = new Vector<TlvEntry>();
        if (!UtilitiesSDK.isNullOrEmpty(data)) {
            int i = offset;
            while (i < data.length) {
                final TlvEntry tlvEntry = new TlvEntry();
                int lengthPos = i + 1;
                tlvEntry.tag = data[i];
                // A tag in the last byte has no length byte after it and fails here.
                if (lengthPos >= data.length) {
                    throw new CodecException(errorCode);
                }
                i = lengthPos + 1;
                tlvEntry.length = (data[lengthPos] & 0xFF);
                // The length byte must be followed by at least one more byte, so an entry of
                // length 0 that ends the data is also rejected.
                if (i >= data.length) {
                    throw new CodecException(errorCode);
                }
                // Thanks to the mask, a length byte of 0xFF reads as 255 rather than -1; a value
                // that would run past the end fails here.
                if (tlvEntry.length + i > data.length) {
                    throw new CodecException(errorCode);
                }
                tlvEntry.value = new byte[tlvEntry.length];
                System.arraycopy(data, i, tlvEntry.value, 0, tlvEntry.length);
                i += tlvEntry.length;
                vector.addElement(tlvEntry);
            }
        }
        return vector;
    }
    
    /**
     * Decodes exactly length bytes with the platform default charset; an entry of any other length
     * throws errorCode.
     */
    private static String readText(final TlvEntry tlvEntry, final int length, final int errorCode) throws CodecException {
        return new String(readBytes(tlvEntry, length, errorCode));
    }
    
    /**
     * Returns the entry's own value array, not a copy, so the activator field assigned from it
     * shares that array with the TlvEntry.
     */
    private static byte[] readBytes(final TlvEntry tlvEntry, final int length, final int errorCode) throws CodecException {
        if (tlvEntry.length != length) {
            throw new CodecException(errorCode);
        }
        return tlvEntry.value;
    }
    
    /**
     * Only 0 and 1 are accepted; a 2 throws rather than reading as true.
     */
    private static boolean readBoolean(final TlvEntry tlvEntry, final int errorCode) throws CodecException {
        return readByteInRange(tlvEntry, 0, 1, errorCode) != 0;
    }
    
    /**
     * Requires a one-byte entry and compares its unsigned value with min and max inclusive. The
     * result is narrowed to a byte, so values from 128 to 255 come back negative; for example, 200
     * becomes -56.
     */
    private static byte readByteInRange(final TlvEntry tlvEntry, final int min, final int max, final int errorCode) throws CodecException {
        final int value = readSingleByte(tlvEntry, errorCode) & 0xFF;
        if (value < min || value > max) {
            throw new CodecException(errorCode);
        }
        return (byte)value;
    }
    
    /**
     * Like readByteInRange but returns the value as an int, and its failures always carry -4003.
     */
    private static int readIntInRange(final TlvEntry tlvEntry, final int min, final int max) throws CodecException {
        final int value = readSingleByte(tlvEntry, -4003) & 0xFF;
        if (value < min || value > max) {
            throw new CodecException(-4003);
        }
        return value;
    }
    
    private static byte readSingleByte(final TlvEntry tlvEntry, final int errorCode) throws CodecException {
        if (tlvEntry.length != 1) {
            throw new CodecException(errorCode);
        }
        return tlvEntry.value[0];
    }
    
    /**
     * A counter entry must be exactly 4 bytes; ByteCodec.bytesToLong does the conversion.
     */
    private static long readLong(final TlvEntry tlvEntry) throws CodecException {
        return ByteCodec.bytesToLong(readBytes(tlvEntry, 4, -4006));
    }
    
    /**
     * Checks presence only, one tag at a time, and throws errorCode for the first tag that no
     * entry carries; repeated and extra tags pass.
     */
    private static void checkRequiredTags(final Vector entries, final byte[] tags, final int errorCode) throws CodecException {
        for (int i = 0; i < tags.length; ++i) {
            boolean found = false;
            for (int j = 0; j < entries.size(); ++j) {
                if (tags[i] == ((TlvEntry)entries.elementAt(j)).tag) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new CodecException(errorCode);
            }
        }
    }
    
    /**
     * Writes the dynamic half of the activator back to bytes; the static half is not written.
     * Versions up to 7 produce a 56-byte record at the offsets buildFromPair reads; other versions
     * produce a headerless TLV list of the kind fillSecondary reads. The fixed layout needs slots
     * with indexes 1 and 2, because copyCounter reads their counters directly.
     */
    public static byte[] serialize(final DigipassActivator digipassActivator) {
        if (digipassActivator.deviceInfo.version <= 7) {
            final byte[] record = new byte[56];
            // Bytes not set below, namely 26 to 33, 38 to 41, 46 to 49 and 55, stay 0.
            record[0] = digipassActivator.runtimeState.status;
            record[1] = digipassActivator.runtimeState.type;
            // Skips the first 3 serial bytes, which buildFromPair took from the static record, and
            // writes the next 7, so the serial must encode to at least 10 bytes.
            System.arraycopy(digipassActivator.deviceInfo.serialNumber.getBytes(), 3, record, 2, 7);
            record[9] = digipassActivator.runtimeState.flags;
            System.arraycopy(digipassActivator.runtimeState.dynamicVector, 0, record, 10, 16);
            copyCounter(record, 1, 0, digipassActivator);
            copyCounter(record, 2, 8, digipassActivator);
            System.arraycopy(digipassActivator.runtimeState.header, 0, record, 50, 4);
            record[54] = digipassActivator.runtimeState.mode;
            return record;
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Tag 45 is always written as 7, so when the record is parsed again fillSecondary applies
        // none of its status overrides and keeps the version from tag 74.
        writeTlvInt(byteArrayOutputStream, (byte)45, 7);
        writeTlvInt(byteArrayOutputStream, (byte)46, digipassActivator.runtimeState.type);
        // Tag 73 carries the whole serial, and fillSecondary accepts it only when it is exactly 10
        // bytes long.
        writeTlvBytes(byteArrayOutputStream, (byte)73, digipassActivator.deviceInfo.serialNumber.getBytes());
        writeTlvBytes(byteArrayOutputStream, (byte)48, digipassActivator.runtimeState.header);
        writeTlvInt(byteArrayOutputStream, (byte)49, digipassActivator.runtimeState.mode);
        writeTlvBytes(byteArrayOutputStream, (byte)50, digipassActivator.runtimeState.dynamicVector);
        writeTlvBytes(byteArrayOutputStream, (byte)51, digipassActivator.runtimeState.encryptionKey);
        writeTlvInt(byteArrayOutputStream, (byte)55, digipassActivator.runtimeState.enabled ? 1 : 0);
        writeTlvInt(byteArrayOutputStream, (byte)57, digipassActivator.runtimeState.length);
        writeTlvInt(byteArrayOutputStream, (byte)58, digipassActivator.runtimeState.locked ? 1 : 0);
        writeTlvInt(byteArrayOutputStream, (byte)59, digipassActivator.runtimeState.active ? 1 : 0);
        // Each ordinary slot becomes a tag 17 entry; fillSecondary requires at least one, so a
        // record written with applicationCount 0 will not parse back.
        for (int i = 0; i < digipassActivator.applicationCount; ++i) {
            writeSlot(byteArrayOutputStream, (byte)17, digipassActivator.getApplications()[i]);
        }
        // Without multiDeviceEnabled, these fields are reset on the activator itself, not only in the output,
        // so serializing changes the object.
        if (!digipassActivator.deviceInfo.multiDeviceEnabled) {
            digipassActivator.runtimeState.option = 1;
            digipassActivator.runtimeState.serialNumber = new byte[16];
            digipassActivator.runtimeState.retries = 0;
            digipassActivator.runtimeState.token = new byte[16];
            digipassActivator.runtimeState.usage = 0;
        }
        writeTlvInt(byteArrayOutputStream, (byte)63, digipassActivator.runtimeState.option);
        writeTlvBytes(byteArrayOutputStream, (byte)64, digipassActivator.runtimeState.serialNumber);
        writeTlvInt(byteArrayOutputStream, (byte)65, digipassActivator.runtimeState.retries);
        writeTlvBytes(byteArrayOutputStream, (byte)66, digipassActivator.runtimeState.token);
        writeTlvInt(byteArrayOutputStream, (byte)67, digipassActivator.runtimeState.usage);
        writeTlvInt(byteArrayOutputStream, (byte)69, digipassActivator.runtimeState.valid ? 1 : 0);
        // masterApplication is written unconditionally, so it must be set before serialize is
        // called.
        writeSlot(byteArrayOutputStream, (byte)61, digipassActivator.masterApplication);
        writeTlvInt(byteArrayOutputStream, (byte)74, digipassActivator.runtimeState.version);
        return byteArrayOutputStream.toByteArray();
    }
    
    /**
     * Writes the first 4 bytes that ByteCodec.longToBytes returns for the slot's event counter at
     * offset + 34, matching buildSlot: slot 1 goes to bytes 34 to 37 and slot 2, with offset 8, to
     * bytes 42 to 45.
     */
    private static void copyCounter(final byte[] record, final int index, final int offset, final DigipassActivator digipassActivator) {
        System.arraycopy(ByteCodec.longToBytes(digipassActivator.findApplication(index).eventCounter), 0, record, offset + 34, 4);
    }
    
    /**
     * Writes a one-byte entry; ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a
     * mode byte of -56 is written as 200, which readByteInRange with range 0 to 255 reads back as
     * 200.
     */
    private static void writeTlvInt(final ByteArrayOutputStream byteArrayOutputStream, final byte tag, final int value) {
        byteArrayOutputStream.write(tag);
        byteArrayOutputStream.write(1);
        byteArrayOutputStream.write(value);
    }
    
    /**
     * The length goes into a single byte, so the value must be at most 255 bytes long for splitTlv
     * to read the entry back with the same length.
     */
    private static void writeTlvBytes(final ByteArrayOutputStream byteArrayOutputStream, final byte tag, final byte[] value) {
        final int length = value.length;
        byteArrayOutputStream.write(tag);
        byteArrayOutputStream.write(length);
        byteArrayOutputStream.write(value, 0, length);
    }
    
    /**
     * Builds the slot's nested entries in a separate stream first, because the outer length byte
     * must hold their total size. The four tags are exactly the ones fillEntry requires, and
     * fillEntry reads both counters with readLong, which accepts only 4-byte values.
     */
    private static void writeSlot(final ByteArrayOutputStream byteArrayOutputStream, final byte tag, final KeySlot keySlot) {
        final ByteArrayOutputStream slotStream = new ByteArrayOutputStream();
        writeTlvInt(slotStream, (byte)20, keySlot.index);
        writeTlvInt(slotStream, (byte)52, keySlot.active ? 1 : 0);
        writeTlvBytes(slotStream, (byte)54, ByteCodec.longToBytes(keySlot.eventCounter));
        writeTlvBytes(slotStream, (byte)53, ByteCodec.longToBytes(keySlot.timeCounter));
        byteArrayOutputStream.write(tag);
        byteArrayOutputStream.write(slotStream.size());
        byteArrayOutputStream.write(slotStream.toByteArray(), 0, slotStream.size());
    }
    
    /**
     * One parsed entry: tag is a signed byte, length is 0 to 255 from the unsigned length byte,
     * and value is a copy of exactly length bytes.
     */
    static final class TlvEntry
    {
        public byte tag;
        public int length;
        public byte[] value;
    }
}
