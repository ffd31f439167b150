/*
 * Enrolls a token with a remote service and returns it as a StoredToken. The constructor reads
 * global defaults, per-service overrides and certificate entries from the DeviceConfig, and enroll
 * uses them to build the request. enroll hashes the upper-cased activation code, derives an AES
 * key from it with PBKDF2 and a fresh salt, generates an RSA key pair, and sends an encrypted,
 * digest-suffixed payload carrying the public key. The service's reply holds a seed and activation
 * data encrypted to that public key. enroll decrypts them with the private key and, when an XML
 * configuration is returned, also reads the token type and OATH parameters from it.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

public class TokenEnroller {

   private static final Logger logger = LoggerFactory.getLogger(TokenEnroller.class);

   private final static String RSA_ALGORITHM = "RSA";

   private final static String AES_ALGORITHM = "AES";
   private final static String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
   private final static String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
   private final static String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";
   private final static String SHA256_ALGORITHM = "SHA-256";

   private static final String ORIGIN_PROPERTY = "ORIGEN";
   private static final String REFUSER_PROPERTY = "REFUSER";
   private static final String MOBILE_PROPERTY = "MOVIL";

   /**
    * Per-service keys put a service id between the common property prefix and the setting name,
    * e.g. prefix.AB.endpoints; a key without that middle segment, such as the global
    * prefix.endpoints, does not match.
    */
   private static final String endpointsPattern = "^com\\.grupobbva\\.ks\\.js\\.servicio\\.(.+)\\.endpoints$";
   private static final String appIdPattern = "^com\\.grupobbva\\.ks\\.js\\.servicio\\.(.+)\\.appid$";
   private static final String certMapPattern = "^com\\.grupobbva\\.ks\\.js\\.servicio\\.(.+)\\.certmap$";
   private static final String modePattern = "^com\\.grupobbva\\.ks\\.js\\.servicio\\.(.+)\\.mode$";

   private static final byte[] ZERO_IV = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

   private static final int STEP_INIT = 0;
   private static final int STEP_KEYS = 1;
   private static final int STEP_SIGN = 2;
   private static final int STS_PROTOCOL_UNUSED = 2;
   private static final int RSA_KEY_BITS = 2048; // tamaño de llave privada en RSA
   private static final int AES_KEY_BITS = 256; // tamaño de largo de llave para encripcion simetrica
   private static final int PBKDF_ITERATIONS = 4096; // numero de iteraciones de funcion kdf
   private static final int TYPE_NONE = 0;
   private static final int TYPE_GENERIC = 1;
   private static final int TYPE_TOTP = 2;
   private static final int TYPE_HOTP = 3;


   private String protocolVersion;        // version de protocolo de servicio
   private String appId;                  // id de aplicacion asociada al servicio
   private String defaultDescription;     // descripcion por defecto del token
   private int pbkdfIterations;           // numero de iteraciones de la funcion kdf
   private int pbkdfKeyBits;              // tamaño de la llave de la funcion kdf
   private int pubPrivKeyBits;            // tamaño de la llave publica/privada
   private String endpoints;              // service endpoints
   private int certMapIndex;              // bitmask de indices de certificados
   private int interfaceMode;

   // this cfg parameter is composed of combined configuration indexed by serviceId
   private Hashtable<String, HttpStatus> serviceConfigs;

   private DeviceConfig config;

   /**
    * Maps each property key of the form prefix.cert followed by digits to its value; the whole map
    * is handed to the enrollment call together with the certificate bitmask.
    */
   private Map<String, String> certificates;

   public TokenEnroller(DeviceConfig config) throws InitializationException {
      this.config = config;
      protocolVersion = config.getProperty("com.grupobbva.ks.js.servicio.protover", "1.0");
      appId = config.getProperty("com.grupobbva.ks.js.servicio.appid", "CASH");
      defaultDescription = config.getProperty("com.grupobbva.ks.js.servicio.defaultdesc", "Example Token");
      pbkdfIterations = config.getInt("com.grupobbva.ks.js.servicio.pbkdf.iter", PBKDF_ITERATIONS);
      pbkdfKeyBits = config.getInt("com.grupobbva.ks.js.servicio.pbkdf.keybits", AES_KEY_BITS);
      pubPrivKeyBits = config.getInt("com.grupobbva.ks.js.servicio.pubpriv.keybits", RSA_KEY_BITS);
      endpoints = config.getProperty("com.grupobbva.ks.js.servicio.endpoints");
      // The default is 2^3 - 1 = 7, a mask with its three lowest bits set.
      certMapIndex = config.getInt("com.grupobbva.ks.js.servicio.certmap", (int) (Math.pow(2d, 3) - 1));
      interfaceMode = config.getInt("com.grupobbva.ks.js.servicio.mode", 1);
      // Both scans below walk every key of the same config, so per-service settings and
      // certificates are fixed for the life of this enroller.
      serviceConfigs = buildServiceConfigs(config);
      loadCertificates(config);
   }

   private static String toUpper(String code) {
      return code.toUpperCase();
   }

   /**
    * Turns the returned XML into Properties through StsPropertiesParser. Null or empty input
    * yields null rather than an exception, and any parser or handler failure is rethrown as
    * RegistrationTimeoutException.
    */
   private static Properties parseXmlConfig(String stringXMLData, boolean login) throws RegistrationTimeoutException {
      if (stringXMLData != null && !stringXMLData.isEmpty()) {
         SAXParserFactory parserFactory = SAXParserFactory.newInstance();
         parserFactory.setValidating(false);
         parserFactory.setNamespaceAware(true);

         // external entities are not needed to read the token configuration
         try {
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         } catch (Exception e) {
            // A parser that rejects either feature is still used; the failure is only logged at
            // debug level.
            logger.debug("Unable to disable external XML entities: " + e.getMessage());
         }

         try {
            SAXParser parser = parserFactory.newSAXParser();
            StsPropertiesParser handler = new StsPropertiesParser(login);
            parser.parse(new InputSource(new StringReader(stringXMLData)), handler);
            return handler.getProperties();
         } catch (Exception e) {
            logger.warn("Parse STSXMLConfig has generated an error. " + e.getLocalizedMessage(), e);
            throw new RegistrationTimeoutException(3143, "Error parsing token XML configuration: " + e.getMessage());
         }
      } else {
         return null;
      }
   }

   /**
    * Rebuilds the certificate map from scratch on each call, keeping the first value seen for a
    * key and logging any repeat instead of overwriting it.
    */
   private void loadCertificates(DeviceConfig config) {
      certificates = new HashMap<>();
      Enumeration<Object> keys = config.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         if (key.matches("^com.grupobbva.ks.js.servicio.cert(\\d+)$")) {
            if (certificates.containsKey(key))
               logger.warn("Duplicate certificate entry: {}", key);
            else
               certificates.put(key, config.getProperty(key));
         }
      }
   }

   /**
    * Returns a three-slot array read by enroll by position: token type, PIN required (true) and
    * time synced (false). Only the type slot can change here, and only on a non-blank TOKENTYPE
    * value.
    */
   private static Object[] resolveTokenTypes(Properties p) throws RegistrationTimeoutException {
      Object[] result = new Object[] { SdkSupport.defaultTokenType, true, false };
      if (p != null && p.containsKey("TOKENTYPE")) {
         String tokenType = p.getProperty("TOKENTYPE");
         if (tokenType != null && tokenType.trim().length() > 0) {
            // Matching is on the trimmed, upper-cased value, so "totp+ocra" and " Generic " both
            // select TOTP.
            if (tokenType.trim().toUpperCase().matches("^(GENERIC|TOTP)(\\+OCRA)?$")) {
               result[0] = TokenType.TOTP;
            } else if (tokenType.trim().toUpperCase().matches("^HOTP(\\+OCRA)?$")) {
               // HOTP, with or without +OCRA, aborts enrollment instead of falling back to a
               // default.
               throw new RegistrationTimeoutException(3144, 4, "Token type not supported");
            } else {
               // Any other text keeps the default type in slot 0 and only logs a warning.
               logger.warn(String.format("Invalid received token type [%s], assuming TOTP", tokenType));
            }
         }
      } else {
         logger.warn("Null token configuration on the sts response. Assuming default type.");
      }

      return result;
   }

   /**
    * Groups per-service settings by the two-character service id, reusing HttpStatus objects as
    * holders: endpoints go to serverName, appid to reasonPhrase, mode to statusCode and certmap to
    * retryCount. Keys come in Hashtable order, so whichever setting appears first for a service
    * creates the holder through the builder, and later ones are set onto it.
    */
   private static Hashtable<String, HttpStatus> buildServiceConfigs(DeviceConfig config) {
      Hashtable<String, HttpStatus> serviceConfigs = new Hashtable<>();
      Enumeration<Object> keys = config.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         if (key.matches(endpointsPattern) || key.matches(appIdPattern) || key.matches(certMapPattern) ||
               key.matches(modePattern)) {
            String serviceId = extractServiceKey(key);
            HttpStatus current = serviceConfigs.get(serviceId);
            HttpStatusBuilder builder;
            String s;
            int i;
            if (key.matches(endpointsPattern)) {
               s = (String) config.get(key);
               if (current != null) {
                  current.setServerName(s);
               } else {
                  builder = new HttpStatusBuilder().withServerName(s);
                  current = builder.build();
               }
            } else if (key.matches(appIdPattern)) {
               s = (String) config.get(key);
               if (current != null) {
                  current.setReasonPhrase(s);
               } else {
                  builder = new HttpStatusBuilder().withReasonPhrase(s);
                  current = builder.build();
               }
            } else {
               boolean isMode = key.matches(modePattern);
               s = (String) config.get(key);
               // Mode and certmap values must be decimal integers; a NumberFormatException here is
               // not caught and escapes the constructor.
               i = Integer.parseInt(s);
               if (isMode) {
                  if (current != null) {
                     current.setStatusCode(i);
                  } else {
                     builder = new HttpStatusBuilder().withStatusCode(i);
                     current = builder.build();
                  }
               } else {
                  if (current != null) {
                     current.setRetryCount(i);
                  } else {
                     builder = new HttpStatusBuilder().withRetryCount(i);
                     current = builder.build();
                  }
               }
            }
            // Re-putting is harmless when current was already stored, and it is what records a
            // newly built holder.
            serviceConfigs.put(serviceId, current);
         }
      }

      return serviceConfigs;
   }

   /**
    * Requires at least one '#' and exactly four fields. String.split drops trailing empty strings,
    * so "a#b#c#" yields three fields and is rejected, while "a##c#d" keeps its empty second field
    * and passes.
    */
   private static String[] parseActData(String s) throws RegistrationTimeoutException {
      String[] data;
      if (s != null && s.trim().length() != 0) {
         if (s.contains("#")) {
            data = s.split("#");
            if (data.length != 4) {
               throw new RegistrationTimeoutException(3144, 2, "Invalid field number for variable ACTDATA");
            }
         } else {
            throw new RegistrationTimeoutException(3144, 1, "Invalid value format for variable ACTDATA");
         }
      } else {
         throw new RegistrationTimeoutException(3143, 2, "Empty value: ACTDATA");
      }

      return data;
   }

   /**
    * The common prefix is 29 characters long, so for prefix.AB.appid this returns "AB"; only the
    * first two characters of a longer service id are kept.
    */
   private static String extractServiceKey(String key) {
      return key.substring(29, 31);
   }

   /**
    * Only a ten-character code gives a prefix, e.g. "ab12345678" gives "AB"; any other length, or
    * a null or blank code, gives null, and enroll then uses the global settings.
    */
   private static String extractPrefix(String code) {
      String prefix = null;
      if (code != null && code.trim().length() > 0) {
         if (code.length() == 10) {
            prefix = code.substring(0, 2).toUpperCase();
         }
      }
      return prefix;
   }

   /**
    * step records how far the method got and goes into the wrapped exception for configuration,
    * algorithm and key-spec failures. errorCode changes once the service answers OK, which changes
    * how a later TokenStoreException is reported.
    */
   public StoredToken enroll(String activationCode, String password, String alias) throws RegistrationException {
      int step = 2;
      int errorCode = 3113;
      try {
         long ts1 = System.currentTimeMillis();
         logger.debug("Starting enrollment process.");

         String prefix = extractPrefix(activationCode);

         String uppercaseActCode = toUpper(activationCode);

         // digest activation code
         byte[] ds_acode = CryptoUtils.digest(uppercaseActCode, SHA256_ALGORITHM);

         // encode digested activation code
         String ds_acode_b64 = Base64Codec.encode(ds_acode);
         // The hex form goes into the encrypted payload, while the Base64 form of the same digest
         // is sent separately as the auth code.
         String ds_acode_hex = CodecUtils.toHexWithCase(ds_acode, true);

         step = 3;

         // The salt is sent in the request in Base64, so the receiver can rebuild the same AES key
         // from the activation code it already knows.
         byte[] salt = SdkSupport.generateSalt();
         String salt_b64 = Base64Codec.encode(salt);

         step = 4;

         long ts3a = System.currentTimeMillis();
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
         // The password is the upper-cased activation code, so codes differing only in letter case
         // give the same key for the same salt; iterations and key length come from the config
         // (defaults 4096 and 256 bits).
         PBEKeySpec keySpec = new PBEKeySpec(uppercaseActCode.toCharArray(), salt, pbkdfIterations, pbkdfKeyBits);

         // we got AES secret key for next operations
         SecretKeySpec secretSpec = new SecretKeySpec(secretKeyFactory.generateSecret(keySpec).getEncoded(), AES_ALGORITHM);
         long ts3b = System.currentTimeMillis();

         step = 5;

         // generate RSA keys for enroll
         long ts4a = System.currentTimeMillis();
         KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(RSA_ALGORITHM);
         // The key size comes from the config, with 2048 bits as the default; the hex-encoded
         // public key travels inside the payload so the service can encrypt its reply to it.
         keyPairGenerator.initialize(pubPrivKeyBits);

         KeyPair keyPair = keyPairGenerator.genKeyPair();
         RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
         RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
         String sanitizedPublicKey = CodecUtils.toHexWithCase(publicKey.getEncoded(), true);
         long ts4b = System.currentTimeMillis();

         step = 6;

         String vinAccessurl;

         // The application code sent to the service, and later stored in the token, is the
         // per-service appid when one exists for the prefix; otherwise it is the global appId.
         if (prefix != null && serviceConfigs.get(prefix) != null && serviceConfigs.get(prefix).getReasonPhrase() != null) {
            vinAccessurl = serviceConfigs.get(prefix).getReasonPhrase();
         } else {
            vinAccessurl = appId;
         }
         // build enroll payload and its digest
         String payload = SdkSupport.join(ds_acode_hex, vinAccessurl, protocolVersion, sanitizedPublicKey);
         // The payload's own SHA-256 digest is appended as a trailing field, letting the receiver
         // check the decrypted payload's integrity.
         byte[] payloadDigest = CryptoUtils.digest(payload, SHA256_ALGORITHM);
         String payloadDigest_hex = CodecUtils.toHexWithCase(payloadDigest, true);

         String signedPayload = SdkSupport.join(payload, payloadDigest_hex);

         step = 7;

         // encrypt payload
         IvParameterSpec iv = new IvParameterSpec(ZERO_IV);
         // Encrypts with the PBKDF2-derived AES key in CBC mode with PKCS5 padding; the bytes come
         // from getBytes() with the platform default charset.
         byte[] encryptedPayload = CryptoUtils.symmetricCrypt(
               signedPayload.getBytes(), secretSpec, AES_CBC_TRANSFORMATION, iv, false);

         String encodedPayload = Base64Codec.encode(encryptedPayload);
         // An empty or null alias is sent as null rather than as an encoded empty string.
         String encodedAppData = (alias != null && alias.length() > 0) ? Base64Codec.encodeString(alias) : null;

         long ts5 = System.currentTimeMillis();

         int serTypeCertMap;
         String customEndpoints;
         // A holder value of -1 counts as unset for both the certificate mask and the mode, so the
         // global value is used instead; serverName and reasonPhrase use null for the same
         // purpose.
         if (prefix != null && serviceConfigs.get(prefix) != null && serviceConfigs.get(prefix).getRetryCount() != -1) {
            serTypeCertMap = serviceConfigs.get(prefix).getRetryCount();
         } else {
            serTypeCertMap = certMapIndex;
         }

         if (prefix != null && serviceConfigs.get(prefix) != null && serviceConfigs.get(prefix).getServerName() != null) {
            customEndpoints = serviceConfigs.get(prefix).getServerName();
         } else {
            customEndpoints = endpoints;
         }

         int configuredModeValue;
         if (prefix != null && serviceConfigs.get(prefix) != null && serviceConfigs.get(prefix).getStatusCode() != -1) {
            configuredModeValue = serviceConfigs.get(prefix).getStatusCode();
         } else {
            configuredModeValue = interfaceMode;
         }
         StsEnrollment stsEnrollment;
         // Any non-zero mode, including the default of 1, selects the REST enrollment; only an
         // explicit 0 selects the other implementation.
         if (configuredModeValue != 0) {
            logger.info("Using REST interface");
            stsEnrollment = new RestStsEnrollment(config);
         } else {
            logger.info("Using SOAP interface");
            stsEnrollment = new RestFrejaEnrollment(config);
         }

         long ts6= System.currentTimeMillis();

         logger.debug("Processing STS enroll request.");
         stsEnrollment.setAuthCode(ds_acode_b64);
         stsEnrollment.setRequestActivationData(encodedPayload);
         stsEnrollment.setAppData(encodedAppData);
         stsEnrollment.setSalt(salt_b64);
         stsEnrollment.setApplicationCode(vinAccessurl);
         // The call returns false on a service-level error, which is reported in the else branch
         // from the enrollment's return codes.
         boolean response = stsEnrollment.enroll(this.certificates, serTypeCertMap, customEndpoints);
         long ts7 = System.currentTimeMillis();

         if (response) {
            logger.debug("Received OK response from STS enroll.");
            // From here on a TokenStoreException is reported under this code, with a fixed second
            // argument of 3 in place of the step.
            errorCode = 3144;
            String actData = stsEnrollment.getActivationData();
            String ensSeedB64 = stsEnrollment.getSeed();
            String rawReturnXmlB64 = stsEnrollment.getConfiguration();

            // validate response
            if (actData == null || actData.trim().length() == 0) {
               throw new RegistrationTimeoutException(3143, 2, "Error processing response from STS: empty ACTDATA");
            } else if (ensSeedB64 == null || ensSeedB64.trim().length() == 0) {
               throw new RegistrationTimeoutException(3143, 3, "Error processing response from STS: empty ENSSEMILLA_C");
            } else {
               // decrypt seed
               byte[] encryptedSeedRaw = CodecUtils.fromHex(ensSeedB64);
               // The seed field is decoded as hex, not Base64, and decrypted with the private key
               // generated above; the result is stored as hex in the token.
               byte[] seedRaw = CryptoUtils.rsaCrypt(encryptedSeedRaw, privateKey, RSA_TRANSFORMATION, null, false);
               String seedHex = CodecUtils.toHexWithCase(seedRaw, true);

               String vars[];
               if (logger.isTraceEnabled()) logger.trace("Extracting ACTDATA values...");
               // ACTDATA arrives either as plain '#'-separated text or as hex RSA ciphertext that
               // decrypts to such text; both forms must give four fields.
               if (actData.contains("#")) {
                  vars = parseActData(actData.trim());
               } else {
                  // var is encrypted
                  byte[] actData_enc_raw = CodecUtils.fromHex(actData.trim());
                  byte[] actData_raw = CryptoUtils.rsaCrypt(actData_enc_raw, privateKey, RSA_TRANSFORMATION, null, false);
                  vars = parseActData(new String(actData_raw));
               }

               // Fields are positional: 0 is the origin, 1 the reference user, 2 the mobile value
               // and 3 the token alias, which replaces the caller's alias in the stored token.
               String tokenAlias = vars[3];

               Properties tokenProperties = new Properties();
               tokenProperties.setProperty(MOBILE_PROPERTY, vars[2]);
               tokenProperties.setProperty(ORIGIN_PROPERTY, vars[0]);
               tokenProperties.setProperty(REFUSER_PROPERTY, vars[1]);

               // Token configuration
               Object[] resolveTokenTypes;
               OathParams oath = null;
               // The configuration is optional. Without it, or when it cannot be decoded, the
               // token gets the default type and null OATH parameters.
               if (rawReturnXmlB64 != null && rawReturnXmlB64.trim().length() > 0) {

                  String stringXMLData = null;
                  try {
                     stringXMLData = Base64Codec.decode(rawReturnXmlB64);
                     Properties parsedProperties = parseXmlConfig(stringXMLData, true);
                     oath = OathParams.fromProperties(parsedProperties);
                     resolveTokenTypes = resolveTokenTypes(parsedProperties);
                  } catch (UnsupportedEncodingException e) {
                     logger.warn("Was unable to read param RETURNXMLCFG. Cause: " + e.getLocalizedMessage());
                     resolveTokenTypes = resolveTokenTypes((Properties) null);
                  } catch (TokenValidationException e) {
                     // Validation errors from the OATH parameters abort enrollment, whereas a
                     // decoding error only falls back to defaults.
                     throw new RegistrationTimeoutException(e);
                  }

               } else {
                  resolveTokenTypes = resolveTokenTypes((Properties) null);
               }

               TokenType tt = (TokenType) resolveTokenTypes[0];
               Boolean pinRequired = (Boolean) resolveTokenTypes[1];
               Boolean timeSynced = (Boolean) resolveTokenTypes[2];
               int currentUuidType = config.getDeviceVersion();
               String deviceUuid = config.getDeviceId();
               // The two zero arguments and the current time are passed as the initial long fields
               // of the new token, along with the password supplied by the caller.
               StoredToken token = new StoredToken(
                     tt,
                     tokenAlias,
                     defaultDescription,
                     seedHex, password, deviceUuid, vinAccessurl,
                     System.currentTimeMillis(), (long) 0, (long) 0, pinRequired, timeSynced, oath, tokenProperties);

               // Records the device id version used at creation next to the token.
               TokenMetadata.storeUuidType(token, currentUuidType);
               long totalTime = System.currentTimeMillis() - ts1;
               logger.debug("Enroll operation finished in: " + totalTime);
               return token;
            }
         } else {
            // The service's return code is mapped to a local code, and the local code decides
            // whether the message is built from the alternate service's code and description or
            // from the STS code and error message.
            int rc = SdkSupport.mapErrorCode(stsEnrollment.getReturnCode());
            String errMsg;
            if (rc == 3130) {
               errMsg = "Received ERROR response from FREJA. Error code [" + stsEnrollment.getFrejaReturnCode() + "]: " + stsEnrollment.getFrejaDescription();
            } else {
               errMsg = "Received ERROR response from STS. Error code [" + stsEnrollment.getReturnCode() + "]: " + stsEnrollment.getErrorMessage();
            }
            logger.error("Error in STS Enroll. Code: " + rc + " Caused by: " + errMsg);
            throw new RegistrationTimeoutException(rc, errMsg);
         }
      } catch (InitializationException e) {
         // Configuration, algorithm and key-spec failures are all reported with the same code plus
         // the step reached, so the step value is the only thing that tells them apart.
         throw new RegistrationTimeoutException(3113, step, e.getMessage(), e);
      } catch (NoSuchAlgorithmException e) {
         throw new RegistrationTimeoutException(3113, step, e.getMessage(), e);
      } catch (InvalidKeySpecException e) {
         throw new RegistrationTimeoutException(3113, step, e.getMessage(), e);
      } catch (TokenKeyFormatException e) {
         throw new RegistrationTimeoutException(3151, e.getExtRc(), e.getMessage(), e);
      } catch (TokenStoreException e) {
         // Before an OK response the current step is reported; after it, errorCode has changed and
         // 3 is reported in its place.
         throw errorCode == 3113 ? new RegistrationTimeoutException(errorCode, step, e.getMessage(), e) : new RegistrationTimeoutException(errorCode, 3, e.getMessage(), e);
      } catch (NetworkTimeoutException e) {
         throw new RegistrationTimeoutException(e);
      } catch (DeviceConfigException e) {
         logger.error("Error getting Device Info [{}]", e.getRc());
         throw new RegistrationException(e);
      }
   }
}
