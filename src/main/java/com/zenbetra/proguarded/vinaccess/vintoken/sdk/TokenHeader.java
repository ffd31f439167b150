/*
 * Builds a token header from the Base64-encoded XML configuration in an STS response: the XML is
 * decoded, parsed by SAX into properties, turned into OathParams and a token type, and the header
 * is marked active and unlocked. A null or blank configuration gives a default header with no
 * OathParams, type TOTP, active and unlocked. Only TOTP-style types are accepted; HOTP and unknown
 * types fail with 3144/4.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

public class TokenHeader {
    private static final boolean ENABLED_BY_DEFAULT = true;
    private static final boolean DISABLED_BY_DEFAULT = false;
    private static final String TOKEN_TYPE_KEY = "TOKENTYPE";
    /**
     * Matched against the trimmed, upper-cased type: "GENERIC", "TOTP", "TOTP+OCRA" and "totp +
     * ocra" all match, with at most one whitespace character on each side of the plus.
     */
    private static final String TOTP_PATTERN = "^(GENERIC|TOTP)(\\s)?(\\+(\\s)?OCRA)?$";
    /**
     * Same shape for HOTP; a match is rejected as unsupported rather than as an invalid type.
     */
    private static final String HOTP_PATTERN = "^HOTP(\\s)?(\\+(\\s)?OCRA)?$";
    private static final Logger LOG = LoggerFactory.getLogger(TokenHeader.class);
    private static final TokenType DEFAULT_TOKEN_TYPE;
    private OathParams tokenConfig;
    private TokenType tokenType;
    private boolean active;
    private boolean locked;

    public TokenHeader() {
        this.tokenConfig = null;
        this.tokenType = DEFAULT_TOKEN_TYPE;
        this.active = true;
        this.locked = false;
    }

    public TokenHeader(OathParams tokenConfig, TokenType tokenType, boolean active, boolean locked) {
        this.tokenConfig = tokenConfig;
        this.tokenType = tokenType;
        this.active = active;
        this.locked = locked;
    }

    /**
     * Decoding errors map to 3144 and validation errors from OathParams are rewrapped; each
     * non-blank configuration that gets through yields an active, unlocked header.
     */
    public static TokenHeader parseConfig(String xmlConfig) throws RegistrationTimeoutException {
        if(xmlConfig != null && xmlConfig.trim().length() != 0) {
            try {
                String xml = Base64Codec.decode(xmlConfig);
                // Passes true as upperCase to the handler; a parse failure comes back as null
                // rather than an exception and is handed on to OathParams.fromProperties and
                // resolveTokenType.
                Properties properties = parseXml(xml, true);
                OathParams config = OathParams.fromProperties(properties);
                TokenType type = resolveTokenType(properties);
                return new TokenHeader(config, type, true, false);
            } catch (UnsupportedEncodingException e) {
                throw new RegistrationTimeoutException(3144, "Could not read the Token Configuration param", e);
            } catch (TokenValidationException e) {
                throw new RegistrationTimeoutException(e);
            }
        } else {
            return new TokenHeader();
        }
    }

    /**
     * Missing properties, a missing TOKENTYPE key or a blank value fall back to TOTP with a
     * warning; a non-blank value must match one of the two patterns.
     */
    private static TokenType resolveTokenType(Properties properties) throws RegistrationTimeoutException {
        TokenType result;
        if(properties != null && properties.containsKey("TOKENTYPE")) {
            String tokenType = properties.getProperty("TOKENTYPE");
            if(tokenType != null && tokenType.trim().length() != 0) {
                if(tokenType.trim().toUpperCase().matches("^(GENERIC|TOTP)(\\s)?(\\+(\\s)?OCRA)?$")) {
                    result = TokenType.TOTP;
                } else if(tokenType.trim().toUpperCase().matches("^HOTP(\\s)?(\\+(\\s)?OCRA)?$")) {
                    throw new RegistrationTimeoutException(3144, 4, "Token type not supported");
                } else {
                    throw new RegistrationTimeoutException(3144, 4, String.format("Invalid Token type received [%s]", new Object[]{tokenType}));
                }
            } else {
                LOG.warn("Null or empty token type received, assuming TOTP");
                result = DEFAULT_TOKEN_TYPE;
            }
        } else {
            LOG.warn("Null token configuration on the sts response. Assuming default type.");
            result = DEFAULT_TOKEN_TYPE;
        }

        return result;
    }

    /**
     * Returns null for null or empty input and for any parse error, which is logged as a warning;
     * resolveTokenType treats that null as absent configuration.
     */
    private static Properties parseXml(String xmlConfig, boolean upperCase) {
        if(xmlConfig != null && !xmlConfig.isEmpty()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(true);
            try {
                // Turns off external general and parameter entities so the parser does not load
                // outside content; a factory that rejects a feature keeps its default for that
                // feature.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // Parsers without these features keep their defaults
            }

            try {
                SAXParser saxParser = factory.newSAXParser();
                StsPropertiesParser handler = new StsPropertiesParser(upperCase);
                saxParser.parse(new InputSource(new StringReader(xmlConfig)), handler);
                return handler.getProperties();
            } catch (Exception e) {
                LOG.warn("Parse STSXMLConfig has generated an error. " + e.getLocalizedMessage(), e);
                return null;
            }
        } else {
            return null;
        }
    }

    public OathParams getTokenConfig() {
        return this.tokenConfig;
    }

    public TokenType getTokenType() {
        return this.tokenType;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isLocked() {
        return this.locked;
    }

    static {
        // Set in a static block after LOG and the pattern constants; the no-argument constructor
        // and the fallbacks in resolveTokenType read it.
        DEFAULT_TOKEN_TYPE = TokenType.TOTP;
    }
}
