/*
 * Acts as the enrollment server for the soft token tests, as a MockWebServer dispatcher. dispatch
 * sorts requests by method and SOAPAction header and pulls the encrypted payload and salt from the
 * SOAP parameters or the JSON body. It passes them to sealSeed, which decrypts with the activation
 * code and encrypts the seed for the client's RSA key. Every successful enroll answers with the
 * same activation data, the sealed seed and a fixed Base64 XML configuration; any exception
 * becomes a 500 response carrying the exception text.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * Enrollment service on 127.0.0.1 for the tests: answers the connectivity probe (GET), the SOAP
 * enroll and the JSON (REST / R3) enroll. It opens the request payload with the key derived from
 * the activation code it was given and the request's salt (R2 sends it as authenticationCode), and sends the seed encrypted with the
 * public key found in it.
 */
class EnrollmentTestServer extends Dispatcher {

    final String activationCode;
    final byte[] seed;
    final String tokenName;

    EnrollmentTestServer(String activationCode, byte[] seed, String tokenName) {
        this.activationCode = activationCode;
        this.seed = seed;
        this.tokenName = tokenName;
    }

    /** Encrypted seed (hex) for the public key inside the Base64 ENC payload. */
    String sealSeed(String enc, String salt) throws Exception {
        // The key is PBKDF2 with HMAC-SHA1 over the uppercased activation code and the decoded
        // salt, using 4096 iterations and 256 bits, and it serves as an AES-256 key.
        PBEKeySpec spec = new PBEKeySpec(activationCode.toUpperCase().toCharArray(), Base64.getDecoder().decode(salt), 4096, 256);
        byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(new byte[16]));
        // The decrypted payload is '#'-separated text, and field 3 is the hex encoding of the
        // client's X.509 public key.
        String[] payload = new String(aes.doFinal(Base64.getDecoder().decode(enc))).split("#");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Arrays.copyOfRange(new BigInteger("10" + payload[3], 16).toByteArray(), 1, payload[3].length() / 2 + 1)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, key);
        StringBuilder hex = new StringBuilder();
        // The RSA ciphertext is returned as lowercase hex, two digits per byte.
        for (byte b : rsa.doFinal(seed)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The configuration sent with each enroll is XML naming token type TOTP and OTP length 8,
     * Base64-encoded.
     */
    static String config() {
        String xml = "<config><stsprop><name>TOKENTYPE</name><value>TOTP</value></stsprop>"
                + "<stsprop><name>OTPLENGTH</name><value>8</value></stsprop></config>";
        return Base64.getEncoder().encodeToString(xml.getBytes());
    }

    private static String soapValue(String body, String code) {
        // Captures the text after the named parameter code up to the next '<'. It is null when the
        // code is absent, which makes sealSeed throw and the reply a 500.
        Matcher m = Pattern.compile("<codParametroSTS>" + code + "</codParametroSTS><valorParametroSTS>([^<]*)<").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private static String variable(String code, String value) {
        return "<VariableRetornoSTS><codVarRetornoSTS>" + code + "</codVarRetornoSTS><valorVarRetornoSTS>" + value
                + "</valorVarRetornoSTS></VariableRetornoSTS>";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            // GET requests are only the connectivity probe and get a plain body.
            if ("GET".equals(request.getMethod())) {
                return new MockResponse().setBody("up");
            }
            // The body is read from a clone so the recorded request keeps its body for tests that
            // read it after takeRequest.
            String body = request.getBody().clone().readUtf8();
            // The activation data joins four '#'-separated fields, the last being the token name
            // that the tests expect back as the serial.
            String actData = "CASH#USER1#MOVIL#" + tokenName;
            // A SOAPAction header marks the SOAP enroll; anything else is parsed as JSON.
            if (request.getHeader("SOAPAction") != null) {
                String seedHex = sealSeed(soapValue(body, "ENC256"), soapValue(body, "SALT"));
                return new MockResponse().setHeader("Content-Type", "text/xml").setBody(
                        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><enrollResponse><return>"
                        + variable("RETURNCODE", "0") + variable("ACTDATA", actData) + variable("ENSSEMILLA_C", seedHex)
                        + variable("RETURNXMLCFG", config()) + "</return></enrollResponse></s:Body></s:Envelope>");
            }
            JSONObject json = new JSONObject(body);
            JSONObject data = new JSONObject().put("activationData", actData)
                    .put("seed", sealSeed(json.optString("activationData", json.optString("authenticationCode")), json.getString("salt")))
                    .put("configuration", config());
            return new MockResponse().setBody(new JSONObject().put("data", data).toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }
}
