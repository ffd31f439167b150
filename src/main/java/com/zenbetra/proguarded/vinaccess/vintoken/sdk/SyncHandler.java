/*
 * Synchronises a stored token with the STS service. It builds a record of device id, app id,
 * protocol version, origin and token display name, appends the record's digest, and sends it
 * either Base64-encoded or AES-encrypted under a key derived from a device identifier.
 * Configuration is read once in the constructor, which also creates the StsClient used for every
 * request. Return code 0 yields TokenStatus.ACTIVE and logs stage timings at debug level; every
 * other code becomes a RegistrationTimeoutException.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncHandler {
    private static final String AES_ALGORITHM = "AES";
    private static final String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int PBKDF_ITERATIONS = 4096;
    private static final int DERIVED_KEY_BITS = 256;
    private static final String SHA256_ALGORITHM = "SHA-256";
    private static final Logger LOG = LoggerFactory.getLogger(SyncHandler.class);
    /**
     * Sixteen bytes, one AES block, used as the IV for every encrypted sync request.
     */
    private static final byte[] IV_BYTES = {75,114,99,12,-9,-62,-53,-28,21,-82,43,-67,-48,80,125,4};
    private DeviceConfig deviceConfig;
    private String protocolVersion;
    private String appId;
    private int iterations;
    private int keyBits;
    private String endpoints;
    private StsClient stsClient;

    /**
     * Falls back to protocol 1.0, app id CASH, 4096 iterations and 256-bit keys; endpoints has no
     * default and reaches StsClient as read.
     */
    public SyncHandler(DeviceConfig deviceConfig) throws InitializationException {
        this.deviceConfig = deviceConfig;
        protocolVersion = deviceConfig.getProperty("com.grupobbva.ks.js.servicio.protover", "1.0");
        appId = deviceConfig.getProperty("com.grupobbva.ks.js.servicio.appid", "CASH");
        iterations = deviceConfig.getInt("com.grupobbva.ks.js.servicio.pbkdf.iter", PBKDF_ITERATIONS);
        keyBits = deviceConfig.getInt("com.grupobbva.ks.js.servicio.pbkdf.keybits", DERIVED_KEY_BITS);
        endpoints = deviceConfig.getProperty("com.grupobbva.ks.js.servicio.endpoints");
        stsClient = new StsClient(null, endpoints);
    }

    /**
     * Writes ENC256, SERIAL from refuser, PROTVER and the Base64 SALT, adding AUTHCODEHash only
     * when a hash exists. Properties rejects null values, so a null enc256, refuser or protocol
     * version throws NullPointerException.
     */
    private static Properties buildSyncProperties(String appId, String enc256, String imei, String protocolVersion, String refuser, String origen, String authCodeHash, byte[] salt) {
        Properties properties = new Properties();
        properties.setProperty("ENC256", enc256);
        properties.setProperty("SERIAL", refuser);
        properties.setProperty("PROTVER", protocolVersion);
        properties.setProperty("SALT", Base64Codec.encode(salt));
        if(authCodeHash != null) {
            properties.setProperty("AUTHCODEHash", authCodeHash);
        }

        return properties;
    }

    /**
     * Steps run in a fixed order because each feeds the next: device id, record, salt, encoding,
     * request properties, STS call, return-code handling. Salt and crypto failures are wrapped
     * with code 3202.
     */
    public TokenStatus synchronize(StoredToken storedToken, String origin, String deviceId) throws RegistrationException {
        long tot_ini = System.currentTimeMillis();
        LOG.debug("Starting synchronization process.");

        String imei;
        try {
            // Device info errors are logged with their return code and rethrown wrapped before any
            // encoding starts.
            imei = this.deviceConfig.getDeviceId();
        } catch (DeviceConfigException e) {
            LOG.error("Error getting Device Info [{}]", e.getRc());
            throw new RegistrationTimeoutException(e);
        }

        long time_enc = System.currentTimeMillis();
        // The token's display name ends the record and is also sent as SERIAL.
        String data = SdkSupport.join(imei, this.appId, this.protocolVersion, origin, storedToken.getDisplayName());
        // Payload followed by its digest
        data = SdkSupport.join(data, CryptoUtils.digestHex(data));
        byte[] salt;
        try {
            // The salt is generated even when deviceId is null; it is then sent only as the SALT
            // property.
            salt = SdkSupport.generateSalt();
        } catch (NoSuchAlgorithmException e) {
            throw new RegistrationTimeoutException(3202, e);
        }

        String encData;
        String authCodeHash;
        // Without a deviceId the record is only Base64-encoded and no AUTHCODEHash is sent; with
        // one, the record is encrypted and the hash of deviceId travels with it.
        if(deviceId == null) {
            LOG.debug("Encoding Synch request in B64.");
            encData = Base64Codec.encode(data);
            authCodeHash = null;
        } else {
            LOG.debug("Encoding Synch request with derivation key.");

            try {
                LOG.debug("Generating derivation key. Iterations:[" + this.iterations + "] BitLen:[" + this.keyBits + "]");
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                // The key length comes from configuration, so 256 bits give a 32-byte AES key; the
                // salt is the one sent as SALT, so the key can be derived again from deviceId.
                PBEKeySpec keySpec = new PBEKeySpec(deviceId.toCharArray(), salt, this.iterations, this.keyBits);
                SecretKey key = keyFactory.generateSecret(keySpec);
                byte[] keyBytes = key.getEncoded();
                SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");
                LOG.debug("Encoding the synchronization data with the derivation key.");
                IvParameterSpec ivSpec = new IvParameterSpec(IV_BYTES);
                byte[] encryptedData = CryptoUtils.encryptBytes(data.getBytes(), aesKey, "AES/CBC/PKCS5Padding", ivSpec, false);
                encData = Base64Codec.encode(encryptedData);
                // Hashes deviceId itself, not the derived key, as SHA-256 hex.
                authCodeHash = CryptoUtils.hashHex(deviceId, SHA256_ALGORITHM);
            } catch (GeneralSecurityException e) {
                throw new RegistrationTimeoutException(3202, e);
            } catch (TokenStoreException e) {
                throw new RegistrationTimeoutException(e);
            }
        }

        // Encoding time for the debug log; it includes key derivation, which grows with the
        // configured iteration count.
        long enc_tot = System.currentTimeMillis() - time_enc;
        LOG.debug("Preparing STS sync request.");
        Properties request = buildSyncProperties(this.appId, encData, imei, this.protocolVersion, storedToken.getDisplayName(), origin, authCodeHash, salt);
        long sts_ini = System.currentTimeMillis();

        Properties response;
        LOG.debug("Performing STS sync request.");
        try {
            // Network timeouts from the STS call are wrapped as RegistrationTimeoutException.
            response = this.stsClient.syncTime(request);
        } catch (NetworkTimeoutException e) {
            throw new RegistrationTimeoutException(e);
        }

        long sts_tot = System.currentTimeMillis() - sts_ini;
        LOG.debug("Processing STS sync response.");
        // The STS code and description and the second return code and description serve only the
        // debug log and the outcome below.
        int rcSTS = SdkSupport.getIntProperty(response, "RETURNCODE");
        int rcFreja = SdkSupport.getIntProperty(response, "RETURNCODEFREJA");
        String freja_desc = SdkSupport.getProperty(response, "RETURNCODEFREJADESCRIPTION");
        String desc = SdkSupport.getProperty(response, "RETURNCODEDESCRIPTION");
        LOG.debug("STS RC:[" + rcSTS + "], Desc:[" + desc + "]; FREJA RC:[" + rcFreja + "], Desc:[" + freja_desc + "]");
        String msg;
        TokenStatus status;
        // -9999 is treated as an unreadable response and reported as 3203 before any other code is
        // examined.
        if(rcSTS == -9999) {
            throw new RegistrationTimeoutException(3203, "Error processing response from STS");
        } else {
            if(rcSTS == 0) {
                LOG.debug("Received OK response from STS sync.");
                status = TokenStatus.ACTIVE;
                LOG.debug("Token synched in: TOT[" + (System.currentTimeMillis() - tot_ini) + "],ENC[" + enc_tot + "],STS[" + sts_tot + "] ms.");
            } else {
                // -50 reports the second return code and its description instead of the STS
                // description, -5 marks the token as not enrolled, and any other non-zero code
                // reports the STS code and description; each is logged and thrown as 3203.
                switch(rcSTS) {
                    case -50:
                        msg = "Received ERROR response from FREJA. Error code [" + rcFreja + "]: " + freja_desc;
                        break;
                    case -5:
                        msg = "Received ERROR response from STS. Token not enrolled. Error code [" + rcSTS + "]: " + desc;
                        break;
                    default:
                        msg = "Received ERROR response from STS. Error code [" + rcSTS + "]: " + desc;
                }

                LOG.error(msg);
                throw new RegistrationTimeoutException(3203, msg);
            }

            return status;
        }
    }
}
