/*
 * Holds per-token overrides of the OATH settings, where a null field means the setting is not
 * overridden and OathGenerator falls back to its configured default. Values arrive either from a
 * Base64 repository string of the form KEY=value#KEY=value, read by parse without range checks, or
 * from Properties through fromProperties, which checks each value with OathParamValidator.
 * toRepositoryString writes the same format back, so its output can be fed to parse again.
 * getParam and setParam give named access to the OCRA suite and the four TOTP values only.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oath parameters
 * 
 */
public class OathParams {

    /**
     * The TOTP and OCRA keys are the same names OathGenerator.publishDefaults writes into
     * PropertiesHolder.settings, which lets getParam read a fallback from the settings under the
     * key it also uses in the repository string.
     */
    public static final String TOTP_LENGTH_KEY = "OTPLENGTH";

    public static final String TOTP_INITIAL_TIME_KEY = "OTPTIME";

    public static final String TOTP_TIME_STEP_KEY = "OTPLAPSE";

    public static final String TOTP_ALGORITHM_KEY = "OTPALGORITHM";

    public static final String OCRA_SUITE_KEY = "OCRASUITE";

    public static final String OCRA_SESSION_INFO_KEY = "OCRASESSIONINFO";

    public static final String HOTP_LENGTH_KEY = "HOTPLENGTH";

    public static final String HOTP_ADD_CHECKSUM_KEY = "HOTPADDCHECKSUM";

    public static final String HOTP_TRUNCATION_OFFSET_KEY = "HOTPTRUNCOFFSET";

    /**
     * Entries are split on this character and each entry on KEY_VALUE_SEPARATOR, so a value
     * holding either one cannot be read back; fromProperties rejects session info that contains
     * either.
     */
    private static final String PARAM_SEPARATOR = "#";

    private static final String KEY_VALUE_SEPARATOR = "=";

    private static final Logger LOG = LoggerFactory.getLogger(OathParams.class);

    /**
     * OCRA Suite parameter.
     */
    private String ocraSuite = null;

    /**
     * OCRA Session Info parameter.
     */
    private String ocraSessionInfo = null;

    /**
     * TOTP Code Digits.
     */
    private Integer totpCodeDigits = null;

    /**
     * TOTP Time Step.
     */
    private Long totpTimeStep = null;

    /**
     * TOTP Initial Time.
     */
    private Long totpInitialTime = null;

    /**
     * TOTP crypto.
     */
    private String totpCrypto = null;

    /**
     * HOTP code digits.
     */
    private Integer hotpCodeDigits = null;

    /**
     * HOTP add check sum.
     */
    private Boolean hotpAddChecksum = null;

    /**
     * HOTP truncation offset.
     */
    private Integer hotpTruncationOffset = null;

    /**
     * Parse string params, in base64 format, and loads it to OathParams
     *
     *
     * @param data
     *            to be parsed
     * @return OathParams
     */
    public static OathParams parse(final String data) {
        // A null or blank string, or an UnsupportedEncodingException while decoding, leaves every
        // field null and only logs a warning. Number-format errors raised while loading are not
        // caught here and reach the caller.
        final OathParams result = new OathParams();

        try {
            if (null != data && !data.trim().isEmpty()) {
                // Example: the Base64 of OTPLENGTH=8#OTPLAPSE=60 decodes, splits into two
                // properties and loads as totpCodeDigits 8 and totpTimeStep 60, with all other
                // fields left null.
                result.loadFrom(parseParams(Base64Codec.decodeToString(data)));
            } else {
                LOG.warn("Calling OATHParams Repository Parser with null data");
            }
        } catch (final UnsupportedEncodingException e) {
            LOG.warn("Calling OATHParams Repository Parser with unsupported encoding error.");
        }
        return result;
    }

    /**
     * Builds an instance of {@link OathParams} from the contents of the properties.
     *
     * @param properties
     *            properties to load. The keys are the *_KEY constants of this class.
     * @throws TokenValidationException
     *             if parameters cannot be parsed
     * @return the parameters loaded from the properties
     */
    public static OathParams fromProperties(final Properties properties) throws TokenValidationException {

        // Keys are looked up ignoring case and only present keys set a field, so absent keys stay
        // null. Values are checked one by one in this order; the first invalid one throws and no
        // partial result is returned.
        final OathParams result = new OathParams();
        final TypedProperties props = new TypedProperties(properties);
        if (props.containsKeyIgnoreCase(TOTP_LENGTH_KEY)) {
            result.setTotpCodeDigits(
                    Integer.valueOf(OathParamValidator.parseCodeDigits(props.getStringOrDefault(TOTP_LENGTH_KEY, null))));
        }
        if (props.containsKeyIgnoreCase(TOTP_TIME_STEP_KEY)) {
            result.setTotpTimeStep(
                    Long.valueOf(OathParamValidator.parseTimeStep(props.getStringOrDefault(TOTP_TIME_STEP_KEY, null))));
        }
        if (props.containsKeyIgnoreCase(TOTP_INITIAL_TIME_KEY)) {
            result.setTotpInitialTime(
                    Long.valueOf(OathParamValidator.parseInitialTime(props.getStringOrDefault(TOTP_INITIAL_TIME_KEY, null))));
        }
        if (props.containsKeyIgnoreCase(TOTP_ALGORITHM_KEY)) {
            result.setTotpCrypto(OathParamValidator.parseCrypto(props.getStringOrDefault(TOTP_ALGORITHM_KEY, null)));
        }
        if (props.containsKeyIgnoreCase(HOTP_LENGTH_KEY)) {
            result.setHotpCodeDigits(Integer.valueOf(OathParamValidator.parseCodeDigits(props.getStringOrDefault(HOTP_LENGTH_KEY, null))));
        }
        if (props.containsKeyIgnoreCase(HOTP_ADD_CHECKSUM_KEY)) {
            // Unlike the other keys this value does not pass through OathParamValidator; false is
            // given as the fallback.
            result.setHotpAddChecksum(props.getBooleanObject(HOTP_ADD_CHECKSUM_KEY, Boolean.valueOf(false)));
        }
        if (props.containsKeyIgnoreCase(HOTP_TRUNCATION_OFFSET_KEY)) {
            // The offset must be a number of at least -1, which is also OathGenerator's built-in
            // default. A null result or a value below -1 throws 3144 with detail 11; for example
            // -2 fails and 0 passes.
            final Integer truncationOffset = props.getIntegerObject(HOTP_TRUNCATION_OFFSET_KEY, null);
            if (null == truncationOffset || truncationOffset < -1) {
                throw new TokenValidationException(3144, 11, "Invalid parameter " + HOTP_TRUNCATION_OFFSET_KEY);
            }
            result.setHotpTruncationOffset(truncationOffset);
        }
        if (props.containsKeyIgnoreCase(OCRA_SUITE_KEY)) {
            result.setOcraSuite(OathParamValidator.validateOcraSuite(props.getStringOrDefault(OCRA_SUITE_KEY, null)));
        }
        if (props.containsKeyIgnoreCase(OCRA_SESSION_INFO_KEY)) {
            final String sessionInfo = props.getStringOrDefault(OCRA_SESSION_INFO_KEY, null);
            // Session info is written into the repository string unescaped, so a separator inside
            // it would break the round trip: a value a=b would be stored as OCRASESSIONINFO=a=b,
            // which parseParams splits into three parts and drops. Such values throw 3144 with
            // detail 13.
            if (null == sessionInfo || sessionInfo.contains(PARAM_SEPARATOR)
                    || sessionInfo.contains(KEY_VALUE_SEPARATOR)) {
                throw new TokenValidationException(3144, 13,
                        "Invalid parameter " + OCRA_SESSION_INFO_KEY);
            }
            result.setOcraSessionInfo(sessionInfo);
        }

        return result;
    }

    /**
     * Loads in memory the values of the params provided.
     */
    private void loadFrom(final Properties params) {
        // Keys match with exact case here and numeric values are converted without range checks,
        // unlike fromProperties; a value that is not a number makes valueOf throw
        // NumberFormatException. The algorithm, suite and session info are assigned even when
        // their key is absent, which leaves them null on the fresh instance parse creates.
        if (params.containsKey(TOTP_LENGTH_KEY)) {
            this.totpCodeDigits = Integer.valueOf(params.getProperty(TOTP_LENGTH_KEY));
        }

        if (params.containsKey(TOTP_TIME_STEP_KEY)) {
            this.totpTimeStep = Long.valueOf(params.getProperty(TOTP_TIME_STEP_KEY));
        }

        if (params.containsKey(TOTP_INITIAL_TIME_KEY)) {
            this.totpInitialTime = Long.valueOf(params.getProperty(TOTP_INITIAL_TIME_KEY));
        }

        this.totpCrypto = params.getProperty(TOTP_ALGORITHM_KEY, null);

        if (params.containsKey(HOTP_LENGTH_KEY)) {
            this.hotpCodeDigits = Integer.valueOf(params.getProperty(HOTP_LENGTH_KEY));
        }

        if (params.containsKey(HOTP_ADD_CHECKSUM_KEY)) {
            // Any text other than true, in any letter case, reads as false.
            this.hotpAddChecksum = Boolean.parseBoolean(params.getProperty(HOTP_ADD_CHECKSUM_KEY));
        }

        if (params.containsKey(HOTP_TRUNCATION_OFFSET_KEY)) {
            this.hotpTruncationOffset = Integer.valueOf(params.getProperty(HOTP_TRUNCATION_OFFSET_KEY));
        }

        this.ocraSuite = params.getProperty(OCRA_SUITE_KEY, null);

        this.ocraSessionInfo = params.getProperty(OCRA_SESSION_INFO_KEY, null);
    }

    /**
     * Parses the OathParams in the format KEY1=value1#KEY2=value2#...#KEYN=valueN into a
     * {@link Properties}
     *
     * @param oathParams
     *            with format KEY1=value1#KEY2=value2#...#KEYN=valueN
     * @return parsed OATH params
     */
    private static Properties parseParams(final String oathParams) {
        final Properties result = new Properties();

        // Text without any = yields an empty Properties. Each #-separated piece must split into
        // exactly two parts with a non-blank key, otherwise it is skipped; the key is stored
        // untrimmed, so a piece " OTPLENGTH=8" lands under a key loadFrom will not find. Empty
        // values are kept: OTPLENGTH=8##OCRASUITE= gives OTPLENGTH 8 and OCRASUITE as an empty
        // string, and the empty middle piece is skipped.
        if (oathParams != null && oathParams.indexOf(KEY_VALUE_SEPARATOR) != -1) {
            final String[] values = oathParams.split(PARAM_SEPARATOR, -1); // limit -1 keeps trailing empty values
            for (final String value : values) {
                final String[] keyAndValue = value.split(KEY_VALUE_SEPARATOR, -1); // limit -1 keeps trailing empty values
                if (keyAndValue.length == 2 && keyAndValue[0].trim().length() > 0) {
                    result.setProperty(keyAndValue[0], keyAndValue[1]);
                }
            }
        }
        return result;
    }

    /**
     * Retrieves a OathParams string from the stored values.
     *
     * @return a OathParams string from the stored values.
     */
    public String toRepositoryString() {
        // Fields are written in a fixed order, null ones skipped, with # only between entries
        // because it is appended only once the builder already holds text. Example: totpCodeDigits
        // 8 and hotpAddChecksum true give OTPLENGTH=8#HOTPADDCHECKSUM=true before encoding, which
        // parse reads back to the same values.
        final TextBuilder tb = new TextBuilder();

        if (this.totpCodeDigits != null) {
            tb.appendIf(!tb.isEmpty(), PARAM_SEPARATOR).append(TOTP_LENGTH_KEY + KEY_VALUE_SEPARATOR + this.totpCodeDigits);
        }
        if (this.totpTimeStep != null) {
            tb.appendIf(!tb.isEmpty(), PARAM_SEPARATOR).append(TOTP_TIME_STEP_KEY + KEY_VALUE_SEPARATOR + this.totpTimeStep);
        }
        if (this.totpInitialTime != null) {
            tb.appendIf(!tb.isEmpty(), PARAM_SEPARATOR).append(TOTP_INITIAL_TIME_KEY + KEY_VALUE_SEPARATOR + this.totpInitialTime);
        }
        if (this.totpCrypto != null) {
            tb.appendIf(!tb.isEmpty(), PARAM_SEPARATOR).append(TOTP_ALGORITHM_KEY + KEY_VALUE_SEPARATOR + this.totpCrypto);
        }
        if (this.hotpCodeDigits != null) {
            tb.appendIf(!tb.isEmpty(), PARAM_SEPARATOR).append(HOTP_LENGTH_KEY + KEY_VALUE_SEPARATOR + this.hotpCodeDigits);
        }
        if (this.hotpAddChecksum != null) {
            tb.appendIf(!tb.isEmpty(), PARAM_SEPARATOR).append(HOTP_ADD_CHECKSUM_KEY + KEY_VALUE_SEPARATOR + this.hotpAddChecksum);
        }
        if (this.hotpTruncationOffset != null) {
            tb.appendIf(!tb.isEmpty(), PARAM_SEPARATOR).append(HOTP_TRUNCATION_OFFSET_KEY + KEY_VALUE_SEPARATOR + this.hotpTruncationOffset);
        }
        if (this.ocraSuite != null) {
            tb.appendIf(!tb.isEmpty(), PARAM_SEPARATOR).append(OCRA_SUITE_KEY + KEY_VALUE_SEPARATOR + this.ocraSuite);
        }
        if (this.ocraSessionInfo != null) {
            tb.appendIf(!tb.isEmpty(), PARAM_SEPARATOR).append(OCRA_SESSION_INFO_KEY + KEY_VALUE_SEPARATOR + this.ocraSessionInfo);
        }

        return tb.toBase64();
    }

    /**
     * Retrieves the value of the specified oathParam.
     *
     * @param oathParam
     *            the param that we want to retrieve
     * @throws TokenValidationException
     *             if the specified param doesn't exist
     * @return the value of the specified oathParam
     */
    public String getParam(final OATHParamEnum oathParam) throws TokenValidationException {
        // Only the OCRA suite and the four TOTP values are readable here; the HOTP values and any
        // other constant throw 1003. When the field is null the answer comes from
        // PropertiesHolder.settings under the same key, so a token without overrides reports the
        // global defaults.
        if (oathParam == null) {
            throw new TokenValidationException(1003, "The param [oathParam] can not be null");
        }

        switch (oathParam) {
        case OCRA_SUITE:
            return (this.ocraSuite == null ? PropertiesHolder.settings.getProperty(OCRA_SUITE_KEY) : this.ocraSuite);
        case TOTP_ALGORITHM:
            return (this.totpCrypto == null ? PropertiesHolder.settings.getProperty(TOTP_ALGORITHM_KEY) : this.totpCrypto);
        case TOTP_INITIAL_TIME:
            return (this.totpInitialTime == null ? PropertiesHolder.settings.getProperty(TOTP_INITIAL_TIME_KEY) : Long.toString(this.totpInitialTime));
        case TOTP_LENGTH:
            return (this.totpCodeDigits == null ? PropertiesHolder.settings.getProperty(TOTP_LENGTH_KEY) : Integer.toString(this.totpCodeDigits));
        case TOTP_TIME_STEP:
            return (this.totpTimeStep == null ? PropertiesHolder.settings.getProperty(TOTP_TIME_STEP_KEY) : Long.toString(this.totpTimeStep));
        default:
            throw new TokenValidationException(1003, "The param [" + oathParam + "] or does not exist");

        }
    }

    /**
     * Sets the value for the specified oathParam.
     *
     * @param oathParam  the param that we want to set
     * @param newValue   the value to set to the specified param
     *
     * @throws TokenValidationException
     *             if the specified param can not be modified or doesn't exist or the
     *             newValue does not have a valid format
     */
    public void setParam(final OATHParamEnum oathParam, final String newValue) throws TokenValidationException {
        // Each value goes through its validator before assignment, so on a validation error the
        // field keeps its old value. The algorithm is stored in canonical form, for example
        // hmac-sha-512 becomes HmacSha512. HOTP values cannot be set through this method.
        if (oathParam == null) {
            throw new TokenValidationException(1003, "The param [oathParam] can not be null");
        }

        switch (oathParam) {
        case OCRA_SUITE:
            this.ocraSuite = OathParamValidator.validateOcraSuite(newValue);
            break;
        case TOTP_ALGORITHM:
            this.totpCrypto = OathParamValidator.parseCrypto(newValue);
            break;
        case TOTP_INITIAL_TIME:
            this.totpInitialTime = OathParamValidator.parseInitialTime(newValue);
            break;
        case TOTP_LENGTH:
            this.totpCodeDigits = OathParamValidator.parseCodeDigits(newValue);
            break;
        case TOTP_TIME_STEP:
            this.totpTimeStep = OathParamValidator.parseTimeStep(newValue);
            break;
        default:
            throw new TokenValidationException(1003, "The param [" + oathParam + "] can not be modified or does not exist");
        }
    }

    /**
     * These setters store values as given without any checks; fromProperties validates before
     * calling them, and passing null clears an override.
     */
    public void setHotpAddChecksum(final Boolean hotpAddChecksum) {
        this.hotpAddChecksum = hotpAddChecksum;
    }

    public void setTotpCodeDigits(final Integer timeCodeDigits) {
        this.totpCodeDigits = timeCodeDigits;
    }

    public void setTotpTimeStep(final Long totpTimeIncrement) {
        this.totpTimeStep = totpTimeIncrement;
    }

    public String getOcraSuite() {
        return ocraSuite;
    }

    public void setHotpCodeDigits(final Integer hotpCodeDigits) {
        this.hotpCodeDigits = hotpCodeDigits;
    }

    public void setTotpInitialTime(final Long initialTime) {
        this.totpInitialTime = initialTime;
    }

    public void setOcraSuite(final String ocraSuite) {
        this.ocraSuite = ocraSuite;
    }

    public String getOcraSessionInfo() {
        return ocraSessionInfo;
    }

    public void setHotpTruncationOffset(final Integer hotpTruncationOffset) {
        this.hotpTruncationOffset = hotpTruncationOffset;
    }

    public void setOcraSessionInfo(final String ocraSessionInfo) {
        this.ocraSessionInfo = ocraSessionInfo;
    }

    public Integer getTotpCodeDigits() {
        return totpCodeDigits;
    }

    public void setTotpCrypto(final String totpCrypto) {
        this.totpCrypto = totpCrypto;
    }

    public Long getTotpTimeStep() {
        return totpTimeStep;
    }

    public Long getTotpInitialTime() {
        return totpInitialTime;
    }

    public String getTotpCrypto() {
        return totpCrypto;
    }

    public Integer getHotpCodeDigits() {
        return hotpCodeDigits;
    }

    public Boolean getHotpAddChecksum() {
        return hotpAddChecksum;
    }

    public Integer getHotpTruncationOffset() {
        return hotpTruncationOffset;
    }

    @Override
    public String toString() {
        // Only the OCRA and TOTP fields are listed, with & passed as the separator; the HOTP
        // fields never appear in this text.
        final TextBuilder sb = new TextBuilder();
        sb.appendIf(this.ocraSuite != null, "ocraSuite=" + this.ocraSuite)
                .appendIfWithSeparator(this.ocraSessionInfo != null, "ocraSessionInfo=" + this.ocraSessionInfo, "&")
                .appendIfWithSeparator(this.totpCodeDigits != null, "totpCodeDigits=" + this.totpCodeDigits, "&")
                .appendIfWithSeparator(this.totpTimeStep != null, "totpTimeStep=" + this.totpTimeStep, "&")
                .appendIfWithSeparator(this.totpInitialTime != null, "totpInitialTime=" + this.totpInitialTime, "&")
                .appendIfWithSeparator(this.totpCrypto != null, "totpCrypto=" + this.totpCrypto, "&");
        return sb.toString();
    }

}
