/*
 * Checks, opens and builds secure channel messages for a token described by its static and dynamic
 * vectors. Each public entry point checks the message type with checkType, verifies the 8-byte tag
 * with tagMatches under a key from channelKey, and only then decodes the body with openBody.
 * buildSecureChannelMessage uses the same pieces in reverse, encrypting first and then tagging. No
 * state is kept between calls, and every call parses the vectors again through MessageCodec.parse.
 * The try blocks turn a CodecException into its own return code and any other exception into a
 * fixed negative code, so callers get a response object instead of an exception.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.models.CodecException;
import com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.ByteCodec;
import com.cyvevex.digipass.sdk.models.MessageCodec;
import com.cyvevex.digipass.sdk.models.SecureChannelMessage;
import com.cyvevex.digipass.sdk.responses.ActivationResponse;
import com.cyvevex.digipass.sdk.responses.GenerationResponse;
import com.cyvevex.digipass.sdk.responses.MultiDeviceLicenseActivationResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelDecryptionResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelGenerateResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.security.SecureRandom;

/**
 * Secure channel operations. A message (see UtilitiesSDK.parseSecureChannelMessage) is
 * version | type | protection | serial (5 bytes) | nonce (8 bytes) | body | tag (8 bytes), in hex.
 * Types: 01 license activation, 02 instance activation, 03 request to sign, 04 information.
 * The tag is the first 8 bytes of HMAC-SHA-256 over the bytes before it; an encrypted body is
 * AES-CTR with the nonce as the first half of the counter block. The key is the first 16 bytes of
 * SHA-256 of the license secret (type 01) or of the token's master key followed by the platform
 * fingerprint (other types). A license body is the static vector's length (2 bytes) followed by
 * the static and dynamic vectors; an instance activation body is the instance's dynamic vector.
 */
public final class SecureChannelProcessor {

    /**
     * checkType compares these codes as text with String.equals, so the parsed messageType must be
     * exactly these two characters; "1" or " 01" fails with -4070.
     */
    private static final String LICENSE = "01";
    private static final String INSTANCE = "02";
    private static final String SIGN = "03";
    private static final String INFORMATION = "04";

    /**
     * Activates a multi-device license. The message must be type 01 and must be tagged under a key
     * made from the license secret alone, and its body must hold a static vector that enables
     * multi-device use. On success the response carries the static and dynamic vectors taken from
     * the body, plus the device id computed for the master application, as hex.
     */
    public static MultiDeviceLicenseActivationResponse activateMultiDeviceLicense(SecureChannelMessage message,
            String secret, String deviceType, byte keySize, long time) {
        try {
            // The type check runs first, so a null message or null raw text returns -4067 before
            // tagMatches dereferences them.
            int rc = checkType(message, LICENSE);
            if (rc != 0) {
                return new MultiDeviceLicenseActivationResponse(rc);
            }
            // No fingerprint here: the key is the truncated hash of the secret's bytes only, taken
            // with the platform default charset.
            byte[] key = channelKey(secret.getBytes(), null);
            // The tag is verified before the body is decrypted or parsed, so an untagged or
            // mistagged body is never read here; a mismatch returns -4076.
            if (!tagMatches(message, key)) {
                return new MultiDeviceLicenseActivationResponse(-4076);
            }
            byte[] body = openBody(message, key);
            // The static vector length is a big-endian 2-byte value. A body starting 01 2C gives
            // svLength 300, so the static vector is bytes 2..301; with a 400-byte body the dynamic
            // vector is the 98 bytes from offset 302. A body shorter than two bytes throws here
            // and ends as -4068.
            int svLength = ((body[0] & 0xFF) << 8) + (body[1] & 0xFF);
            byte[] sv = ByteCodec.copyRange(body, 2, svLength);
            byte[] dv = ByteCodec.copyRange(body, 2 + svLength, body.length - 2 - svLength);
            // Parsing both vectors checks them; a bad vector throws CodecException and its code is
            // returned.
            DigipassActivator activator = MessageCodec.parse(sv, dv);
            if (!activator.deviceInfo.multiDeviceEnabled) {
                return new MultiDeviceLicenseActivationResponse(-4075);
            }
            // A null device id is returned as an empty string instead of failing the activation.
            byte[] deviceId = DigipassActivator.computeDeviceId(activator, activator.masterApplication, deviceType, true);
            return new MultiDeviceLicenseActivationResponse(0, sv, dv,
                    deviceId == null ? "" : UtilitiesSDK.bytesToHexa(deviceId));
        } catch (CodecException e) {
            return new MultiDeviceLicenseActivationResponse(e.getErrorCode());
        } catch (Exception e) {
            // Any failure that is not a CodecException, such as an index error from a short body,
            // becomes -4068 with the exception kept as the cause.
            return new MultiDeviceLicenseActivationResponse(-4068, e);
        }
    }

    /**
     * Activates an instance. The current vectors supply the master key, and the type 02 message
     * must be tagged under the key built from that master key and the fingerprint. The decoded
     * body then becomes the new dynamic vector.
     */
    public static ActivationResponse activate(byte[] sv, byte[] dv, SecureChannelMessage message, byte[] password,
            int passwordLength, byte[] key, boolean useKey, String fingerprint) {
        try {
            // Parsing happens before the type check, so bad vectors return their codec code even
            // when the message is also wrong.
            DigipassActivator activator = MessageCodec.parse(sv, dv);
            int rc = checkType(message, INSTANCE);
            if (rc == 0) {
                rc = checkTag(activator, message, fingerprint);
            }
            if (rc != 0) {
                return new ActivationResponse(rc);
            }
            // The same key serves for the tag and for decryption; it is recomputed here rather
            // than shared with checkTag.
            byte[] newDv = openBody(message, channelKey(activator.deviceInfo.masterKey, fingerprint));
            // Parsing the new dynamic vector against the same static vector rejects, with a codec
            // code, a body that does not fit it before it is handed back.
            DigipassActivator instance = MessageCodec.parse(sv, newDv);
            return new ActivationResponse(0, instance.runtimeState.type, newDv, instance.runtimeState.mode);
        } catch (CodecException e) {
            return new ActivationResponse(e.getErrorCode());
        } catch (Exception e) {
            return new ActivationResponse(-4999, e);
        }
    }

    /**
     * Checks a type 03 message the same way as activate and returns its decoded body as hex; an
     * unencrypted body comes back as its own hex, decoded and re-encoded.
     */
    public static SecureChannelDecryptionResponse decryptSecureChannelMessage(byte[] sv, byte[] dv,
            SecureChannelMessage message, String fingerprint) {
        try {
            DigipassActivator activator = MessageCodec.parse(sv, dv);
            int rc = checkType(message, SIGN);
            if (rc == 0) {
                rc = checkTag(activator, message, fingerprint);
            }
            if (rc != 0) {
                return new SecureChannelDecryptionResponse(rc);
            }
            byte[] body = openBody(message, channelKey(activator.deviceInfo.masterKey, fingerprint));
            return new SecureChannelDecryptionResponse(0, UtilitiesSDK.bytesToHexa(body));
        } catch (CodecException e) {
            return new SecureChannelDecryptionResponse(e.getErrorCode());
        } catch (Exception e) {
            return new SecureChannelDecryptionResponse(-4999, e);
        }
    }

    /** Signs the message body (hex) as the challenge of application app. */
    public static GenerationResponse generateCode(byte[] sv, byte[] dv, SecureChannelMessage message, byte[] password,
            int passwordLength, byte[] key, boolean useKey, long timeOffset, int app, String fingerprint,
            byte score, boolean useScore) {
        // Any failure of the decryption, including a wrong type or tag, is returned as a bare
        // return code before CodeGenerator runs.
        SecureChannelDecryptionResponse decrypted = decryptSecureChannelMessage(sv, dv, message, fingerprint);
        if (decrypted.getReturnCode() != 0) {
            return new GenerationResponse(decrypted.getReturnCode());
        }
        return CodeGenerator.generate(sv, dv, timeOffset, app, password, passwordLength, key, useKey,
                decrypted.getMessageBody(), true, null, false, fingerprint, null, false, score, useScore);
    }

    /** Builds an encrypted information message (type 04) carrying info, for the server. */
    public static SecureChannelGenerateResponse buildSecureChannelMessage(byte[] sv, byte[] dv, String info,
            byte keyLength, String fingerprint) {
        try {
            DigipassActivator activator = MessageCodec.parse(sv, dv);
            // A fresh random 8-byte nonce for each message keeps the counter blocks from repeating
            // under the same key.
            byte[] nonce = new byte[8];
            new SecureRandom().nextBytes(nonce);
            byte[] serial = new byte[5];
            byte[] serialText = activator.deviceInfo.serialNumber.getBytes();
            // The serial field is the last five characters of the serial number text, as bytes:
            // "1234567890" gives the bytes of "67890", hex 3637383930. A serial shorter than five
            // characters throws, which returns -4999.
            System.arraycopy(serialText, serialText.length - 5, serial, 0, 5);
            byte[] key = channelKey(activator.deviceInfo.masterKey, fingerprint);
            // The header is protocol 01, type 04 and protection 01, then 10 hex digits of serial
            // and 16 of nonce. That makes a 32-character, 16-byte header ahead of the body.
            String header = "01" + INFORMATION + "01" + UtilitiesSDK.bytesToHexa(serial) + UtilitiesSDK.bytesToHexa(nonce);
            // The info text is encrypted in counter mode with the same nonce-based block that
            // openBody builds, so the receiver can decrypt it the same way.
            byte[] body = UtilitiesSDK.encrypt((byte) 3, (byte) 3, key, counterBlock(nonce), info.getBytes()).getOutputData();
            String unsigned = header + UtilitiesSDK.bytesToHexa(body);
            SecureChannelMessage message = new SecureChannelMessage();
            // The tag covers the header and the ciphertext, and its 16 hex characters are appended
            // at the end.
            message.rawData = unsigned + UtilitiesSDK.bytesToHexa(tag(unsigned, key));
            message.protocolVersion = "01";
            message.messageType = INFORMATION;
            message.protectionType = "01";
            message.encrypted = true;
            message.serialNumber = UtilitiesSDK.bytesToHexa(serial);
            message.nonce = UtilitiesSDK.bytesToHexa(nonce);
            message.body = UtilitiesSDK.bytesToHexa(body);
            // Taking the tag as the suffix of rawData keeps it identical to what was appended,
            // which is the split tagMatches relies on.
            message.authenticationTag = message.rawData.substring(unsigned.length());
            return new SecureChannelGenerateResponse(0, message);
        } catch (CodecException e) {
            return new SecureChannelGenerateResponse(e.getErrorCode());
        } catch (Exception e) {
            return new SecureChannelGenerateResponse(-4999, e);
        }
    }

    /**
     * Only the presence of rawData and the type are checked; the other parsed fields are not
     * looked at here.
     */
    private static int checkType(SecureChannelMessage message, String type) {
        if (message == null || message.rawData == null) {
            return -4067;
        }
        return type.equals(message.messageType) ? 0 : -4070;
    }

    /**
     * -4071 marks a bad tag on token messages, apart from -4076 used for license messages.
     */
    private static int checkTag(DigipassActivator activator, SecureChannelMessage message, String fingerprint) {
        return tagMatches(message, channelKey(activator.deviceInfo.masterKey, fingerprint)) ? 0 : -4071;
    }

    /**
     * Concatenates the secret and fingerprint bytes and keeps the first 16 bytes of their hash as
     * the key. A 16-byte master key with a 10-character fingerprint hashes 26 bytes; a null
     * fingerprint hashes the secret alone. Sender and receiver must therefore use the same
     * fingerprint to get the same key.
     */
    private static byte[] channelKey(byte[] secret, String fingerprint) {
        byte[] extra = fingerprint == null ? new byte[0] : fingerprint.getBytes();
        byte[] input = new byte[secret.length + extra.length];
        System.arraycopy(secret, 0, input, 0, secret.length);
        System.arraycopy(extra, 0, input, secret.length, extra.length);
        return ByteCodec.copyRange(UtilitiesSDK.hash((byte) 3, input).getOutputData(), 0, 16);
    }

    /**
     * The hex text is decoded first, so the MAC covers the binary message rather than its
     * characters; the result is cut to 8 bytes.
     */
    private static byte[] tag(String unsignedHex, byte[] key) {
        return ByteCodec.copyRange(UtilitiesSDK.hmac((byte) 3, UtilitiesSDK.hexaToBytes(unsignedHex), key).getOutputData(), 0, 8);
    }

    /**
     * Treats the last authenticationTag.length() characters of rawData as the tag. With 80 hex
     * characters and a 16-character tag, the first 64 are signed again and the result is compared
     * without regard to letter case.
     */
    private static boolean tagMatches(SecureChannelMessage message, byte[] key) {
        String raw = message.rawData;
        String unsigned = raw.substring(0, raw.length() - message.authenticationTag.length());
        return UtilitiesSDK.bytesToHexa(tag(unsigned, key)).equalsIgnoreCase(message.authenticationTag);
    }

    /**
     * The encrypted flag alone decides whether to decrypt; when it is false the hex body is only
     * decoded.
     */
    private static byte[] openBody(SecureChannelMessage message, byte[] key) {
        byte[] body = UtilitiesSDK.hexaToBytes(message.body);
        if (!message.encrypted) {
            return body;
        }
        return UtilitiesSDK.decrypt((byte) 3, (byte) 3, key, counterBlock(UtilitiesSDK.hexaToBytes(message.nonce)), body).getOutputData();
    }

    /**
     * An 8-byte nonce fills bytes 0..7 and bytes 8..15 start at zero, so the counter begins at the
     * nonce followed by eight zero bytes for both encryption and decryption. A nonce longer than
     * 16 bytes throws.
     */
    private static byte[] counterBlock(byte[] nonce) {
        byte[] iv = new byte[16];
        System.arraycopy(nonce, 0, iv, 0, nonce.length);
        return iv;
    }
}
