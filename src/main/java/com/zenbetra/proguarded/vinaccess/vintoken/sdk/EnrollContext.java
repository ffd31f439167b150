/*
 * Builds the enrolment payload for an activation code: init draws an eight-byte random salt,
 * derives an AES key from the upper-cased code with PBKDF2, generates an RSA key pair, then
 * encrypts a checksummed record into enc256. The steps must run in that order, since derivation
 * needs the salt and the record needs the derived key and public key.
 * ActivationRequest.computeDigests has to run before init for the record to carry the code's hex
 * digest, and SecurityContextFactory.applyAuthCode before it for a prefix-specific app id. The
 * getters return null until init succeeds.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EnrollContext {
    private static final String SEPARATOR = "#";
    private RandomSalt salt;
    private RSAPrivateKey privateKey;
    private String enc256;
    private SecretKey derivationKey;
    private RSAPublicKey publicKey;
    private ActivationRequest authCode;
    private SecurityContextFactory endpointConfig;
    private DeviceInfoProvider2 defaults;

    private EnrollContext() {
    }

    public EnrollContext(ActivationRequest authCode, SecurityContextFactory endpointConfig, DeviceInfoProvider2 defaults) {
        this();
        this.authCode = authCode;
        this.endpointConfig = endpointConfig;
        this.defaults = defaults;
    }

    /**
     * Puts # between items and none at the ends: ("a","b","c") gives "a#b#c", a single value is
     * returned as is, and a null element is appended as the text null.
     */
    private static String join(String... values) {
        if(values == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();

            for(int i = 0; i < values.length; ++i) {
                if(i > 0) {
                    sb.append("#");
                }

                sb.append(values[i]);
            }

            return sb.toString();
        }
    }

    /**
     * Stretches the upper-cased code with the salt using the configured iterations and key length,
     * then wraps the raw derived bytes as an AES key, so 256 key bits give a 32-byte key. Both
     * checked failures map to 3113/4.
     */
    private void deriveKey() throws RegistrationTimeoutException {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec pbeKeySpec = new PBEKeySpec(this.authCode.getCode().toCharArray(), this.salt.getBytes(), this.defaults.getIterations(), this.defaults.getKeyBits());
            this.derivationKey = new SecretKeySpec(keyFactory.generateSecret(pbeKeySpec).getEncoded(), "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new RegistrationTimeoutException(3113, 4, "Could not initialize the derivation key process", e);
        } catch (InvalidKeySpecException e) {
            throw new RegistrationTimeoutException(3113, 4, "Could not generate the derivated key", e);
        }
    }

    /**
     * The key size is passed unchecked; an unsupported size surfaces from initialize as the
     * unchecked InvalidParameterException, not as RegistrationTimeoutException.
     */
    private void generateKeyPair() throws RegistrationTimeoutException {
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            throw new RegistrationTimeoutException(3113, 5, "Invalid key pair algorithm", e);
        }

        kpg.initialize(this.defaults.getRsaKeyBits());
        KeyPair keyPair = kpg.genKeyPair();
        this.publicKey = (RSAPublicKey)keyPair.getPublic();
        this.privateKey = (RSAPrivateKey)keyPair.getPrivate();
    }

    private void buildEnc256() throws RegistrationTimeoutException {
        // getEncoded of an RSA public key is its X.509 encoding, rendered here as hex text.
        String pubKey = CodecUtils.toHexWithCase(this.publicKey.getEncoded(), true);
        // Record layout before the checksum is digestHex#appId#protocolVersion#publicKeyHex.
        String partialData = join(new String[]{this.authCode.getDigestEncoded(), this.endpointConfig.getAppId(), this.defaults.getProtocolVersion(), pubKey});

        try {
            byte[] digest = CryptoUtils.digestBytes(partialData, "SHA-256");
            String data = CodecUtils.toHexWithCase(digest, true);
            // Appends the hex SHA-256 of those four fields as a fifth, giving
            // digestHex#appId#version#publicKeyHex#sha256Hex.
            data = join(new String[]{partialData, data});
            IvParameterSpec ivSpec = new IvParameterSpec(DeviceInfoProvider2.ZERO_IV);
            // getBytes uses the platform default charset; the record is encrypted with the derived
            // key in CBC mode using the IV array from DeviceInfoProvider2, and cipher errors
            // become 3113/7.
            byte[] encryptedData = CryptoUtils.encryptBytes(data.getBytes(), this.derivationKey, "AES/CBC/PKCS5Padding", ivSpec, false);
            this.enc256 = Base64Codec.encode(encryptedData);
        } catch (NoSuchAlgorithmException e) {
            throw new RegistrationTimeoutException(3113, 6, "Invalid hash algorithm in enc256 generation process", e);
        } catch (TokenStoreException e) {
            throw new RegistrationTimeoutException(3113, 7, e.getMessage(), e);
        }
    }

    /**
     * Each failing step gets its own second code under 3113: 3 for the salt, 4 for key derivation,
     * 5 for the key pair, 6 and 7 for enc256.
     */
    public void init() throws RegistrationTimeoutException {
        try {
            this.salt = new RandomSalt("SHA1PRNG", 8);
        } catch (NoSuchAlgorithmException e) {
            throw new RegistrationTimeoutException(3113, 3, "Could not generate Salt", e);
        }

        this.deriveKey();
        this.generateKeyPair();
        this.buildEnc256();
    }

    /**
     * Base64 of the salt bytes; PBKDF2 needs the same salt to derive the same key from the code
     * again.
     */
    public String getSaltString() {
        return this.salt.toString();
    }

    public RSAPrivateKey getPrivateKey() {
        return this.privateKey;
    }

    public String getEnc256() {
        return this.enc256;
    }
}
