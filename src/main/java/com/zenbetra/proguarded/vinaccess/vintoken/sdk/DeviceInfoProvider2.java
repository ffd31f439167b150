/*
 * Reads PBKDF2 iteration count, derived-key size, RSA key size and protocol version from device
 * configuration once at construction, using defaults for missing entries, and holds algorithm
 * names shared by the enrolment code. EnrollContext reads these four values from an instance and
 * takes its AES IV from the static ZERO_IV array.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;

public class DeviceInfoProvider2 {
    protected static final int SALT_LENGTH = 8;
    protected static final String PRNG_ALGORITHM = "SHA1PRNG";
    protected static final String PBKDF_ALGORITHM = "PBKDF2WithHmacSHA1";
    public static final String RSA_CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    protected static final String AES_ALGORITHM = "AES";
    protected static final String RSA_ALGORITHM = "RSA";
    public static final String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    protected static final String SHA256_ALGORITHM_PROTECTED = "SHA-256";
    public static final String SHA256_ALGORITHM = "SHA-256";
    private static final String PROTOVER_KEY = "com.grupobbva.ks.js.servicio.protover";
    private static final String PBKDF_ITER_KEY = "com.grupobbva.ks.js.servicio.pbkdf.iter";
    private static final String PBKDF_KEYBITS_KEY = "com.grupobbva.ks.js.servicio.pbkdf.keybits";
    private static final String PUBPRIV_KEYBITS_KEY = "com.grupobbva.ks.js.servicio.pubpriv.keybits";
    /**
     * Defaults used when the matching key is absent: 4096 PBKDF2 iterations for a 256-bit derived
     * key, and a 2048-bit RSA pair.
     */
    private static final int DEFAULT_ITERATIONS = 4096;
    private static final int DEFAULT_KEY_BITS = 256;
    private static final int DEFAULT_RSA_KEY_BITS = 2048;
    private static final String DEFAULT_PROTOCOL_VERSION = "1.0";
    /**
     * Sixteen bytes, one AES block, which is the IV length CBC mode needs.
     */
    protected static final byte[] ZERO_IV = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    private int iterations;
    private int keyBits;
    private int rsaKeyBits;
    private String protocolVersion;

    /**
     * Values are read only here, so later configuration changes do not reach an existing instance;
     * the sizes go unchecked to PBEKeySpec and KeyPairGenerator.initialize in EnrollContext.
     */
    public DeviceInfoProvider2(DeviceConfig deviceInfo) {
        this.iterations = deviceInfo.getInt("com.grupobbva.ks.js.servicio.pbkdf.iter", DEFAULT_ITERATIONS);
        this.keyBits = deviceInfo.getInt("com.grupobbva.ks.js.servicio.pbkdf.keybits", DEFAULT_KEY_BITS);
        this.rsaKeyBits = deviceInfo.getInt("com.grupobbva.ks.js.servicio.pubpriv.keybits", DEFAULT_RSA_KEY_BITS);
        this.protocolVersion = deviceInfo.getProperty("com.grupobbva.ks.js.servicio.protover", "1.0");
    }

    public int getIterations() {
        return this.iterations;
    }

    public int getKeyBits() {
        return this.keyBits;
    }

    public int getRsaKeyBits() {
        return this.rsaKeyBits;
    }

    public String getProtocolVersion() {
        return this.protocolVersion;
    }
}
