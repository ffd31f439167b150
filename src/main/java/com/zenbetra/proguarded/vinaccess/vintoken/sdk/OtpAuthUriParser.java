package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Utility class for parsing OTP auth URI.
 * </p>
 * <p>
 * The general format:
 * otpauth://TYPE/LABEL?PARAMETERS where the parameter list consists of 'name-value'
 * pairs, joined by & (an ampersand), as with any other normal HTTP GET URL
 * (using ? to signal the beginning of the parameters), e.g.
 * </p>
 * <p>
 * 'secret=JBSW&issuer=Example&counter=20'
 * </p>
 * <p>
 * The TYPE is read from the authority of the URI and the LABEL from its path.
 * </p>
 * <br/>
 * <p style="color: red;">
 * <span style="font-weight: bold;">Note:</span> Any other parameter is ignored.
 * </p>
 * <table>
 * <tr>
 * <td>Type</td>
 * <td>Description</td>
 * <td>Pattern</td>
 * <td>Default</td>
 * </tr>
 * <tr>
 * <td>TokenType</td>
 * <td>Only TOTP otp type is supported</td>
 * <td>totp</td>
 * </tr>
 * <tr>
 * <td>Label</td>
 * <td>Optional. If it contains ':' only the text after it is used as name</td>
 * <td>String</td>
 * </tr>
 * <tr>
 * <td>Secret</td>
 * <td>The shared Key</td>
 * <td>String base32 encoded</td>
 * </tr>
 * <tr>
 * <td>Issuer</td>
 * <td>Optional parameter in the otp auth uri</td>
 * <td>String</td>
 * <td>Empty</td>
 * </tr>
 * <tr>
 * <td>Algorithm</td>
 * <td>The OTP hash algorithm</td>
 * <td>SHA1, SHA256 , SHA512</td>
 * <td>SHA1</td>
 * </tr>
 * <tr>
 * <td>Digits</td>
 * <td>Number of digits of the OTP codes</td>
 * <td>6, 8</td>
 * <td>6</td>
 * </tr>
 * <tr>
 * <td>Period</td>
 * <td>Period in seconds the period of validity for a TOTP otp code</td>
 * <td>Number</td>
 * <td>30</td>
 * </tr>
 * </table>
 */
public class OtpAuthUriParser {

	/**
	 * The otp auth scheme
	 */
	public static final String SCHEME = "otpauth"; //$NON-NLS-1$

	/**
	 * The secret parameter key
	 */
	public static final String SECRET_PARAM = "secret"; //$NON-NLS-1$

	/**
	 * The issuer parameter key
	 */
	public static final String ISSUER_PARAM = "issuer"; //$NON-NLS-1$

	/**
	 * The algorithm parameter key
	 */
	public static final String ALGORITHM_PARAM = "algorithm"; //$NON-NLS-1$

	/**
	 * The digits parameter key
	 */
	public static final String DIGITS_PARAM = "digits"; //$NON-NLS-1$

	/**
	 * The period parameter key
	 */
	public static final String PERIOD_PARAM = "period"; //$NON-NLS-1$

	/**
	 * The digits parameter has a default value if no exists in the URI
	 */
	public static final int DEFAULT_DIGITS = 6;

	/**
	 * The algorithm parameter has a default value if no exists in the URI
	 */
	public static final String DEFAULT_ALGORITHM = "SHA1"; //$NON-NLS-1$

	/**
	 * The period parameter has a default value if no exists in the URI
	 */
	public static final long DEFAULT_PERIOD = 30;

	/**
	 * The OTP algorithms supported by the SDK
	 */
	private static final String ALGORITHM_SHA1 = "SHA1"; //$NON-NLS-1$

	private static final String ALGORITHM_SHA256 = "SHA256"; //$NON-NLS-1$

	private static final String ALGORITHM_SHA512 = "SHA512"; //$NON-NLS-1$

	/**
	 * The digits supported by the SDK
	 */
	private static final int DIGITS_SIX = 6;

	private static final int DIGITS_EIGHT = 8;

	private static final String LABEL_SEPARATOR = ":"; //$NON-NLS-1$

	/**
	 * The sdk logging system
	 */
	private static final Logger LOG = LoggerFactory
			.getLogger(OtpAuthUriParser.class);

	/**
	 * <p>
	 * Private Constructor will prevent the instantiation of this class
	 * directly.
	 * </p>
	 */
	private OtpAuthUriParser() {
		// Do nothing
	}

	/**
	 * Parse OTP auth URI
	 * 
	 * @param uri
	 *            The token key uri
	 * @return A valid token
	 * @throws OtpUriException
	 */
	public static Token2 parse(final URI uri) throws OtpUriException {
		// A null URI is reported as 3603 instead of failing later with a NullPointerException in
		// the helpers.
		if (uri == null) {
			LOG.error("Null URI parameter"); //$NON-NLS-1$
			throw new OtpUriException(3603,
					"Null URI parameter"); //$NON-NLS-1$
		}

		// Parse schema
		String scheme = parseScheme(uri);

		// Parse type
		TokenType type = parseTokenType(uri);

		// Parse secret
		String secret = parseSecret(uri);

		// Scheme, type and secret are required and are checked first. A missing or invalid one
		// throws before any optional parameter is read.
		TokenBuilder builder = new TokenBuilder(scheme, type, secret);

		// Parse name param
		String formatName = extractAccountName(uri.getPath());
		if (!StringUtils2.isNullOrEmpty(formatName)) {
			builder.setName(formatName);
		}

		// Parse issuer param
		String issuer = UriQueryUtils.getQueryParam(uri, ISSUER_PARAM);
		if (!StringUtils2.isNullOrEmpty(issuer)) {
			builder.setIssuer(issuer);
		}

		// Parse algorithm param
		String algorithm = parseAlgorithm(uri, DEFAULT_ALGORITHM);
		if (!StringUtils2.isNullOrEmpty(algorithm)) {
			// The algorithm is always non-empty at this point, because parseAlgorithm returns the
			// default "SHA1" when the parameter is missing.
			builder.setUrl(algorithm);
		}

		// Parse digits param
		Integer version = parseDigits(uri, DEFAULT_DIGITS);
		if (version != null) {
			// The digits value, always 6 or 8, is passed to setVersion.
			builder.setVersion(version);
		}

		// Parse period param
		Long timestamp = parsePeriod(uri, DEFAULT_PERIOD);
		if (timestamp != null) {
			// The period in seconds, 30 by default, is passed to setTimestamp. Zero and negative
			// values are not rejected here.
			builder.setTimestamp(timestamp);
		}

		return builder.build();
	}

	/**
	 * Parse digits parameter
	 * 
	 * @param uri
	 *            The otp auto uri
	 * @param defaultDigits
	 *            A default value of digits if the param is not found
	 * @return Returns a valid digits value
	 * @throws OtpUriException
	 */
	private static Integer parseDigits(final URI uri,
			final int defaultDigits) throws OtpUriException {
		String digitsParam = UriQueryUtils.getQueryParam(uri, DIGITS_PARAM);
		// A missing or empty parameter gives the default. Non-numeric text throws 3608, and so
		// does any number other than 6 or 8, such as 7.
		if (StringUtils2.isNullOrEmpty(digitsParam)) {
			return defaultDigits;
		} else {
			Integer digits = null;
			try {
				// The Integer is auto-unboxed in the comparison below. It cannot be null there,
				// because a failed parse has already thrown.
				digits = new Integer(digitsParam);
			} catch (NumberFormatException e) {
				LOG.error("Invalid digits in URI"); //$NON-NLS-1$
				throw new OtpUriException(3608,
						"Invalid digits in URI"); //$NON-NLS-1$
			}
			if (DIGITS_SIX != digits && DIGITS_EIGHT != digits) {
				LOG.error("Invalid digits in URI [" + digits + "]"); //$NON-NLS-1$//$NON-NLS-2$
				throw new OtpUriException(3608,
						"The digits value must be 6 or 8"); //$NON-NLS-1$
			}
			return digits;
		}
	}

	/**
	 * Parse period parameter
	 * 
	 * @param uri
	 *            The otp auto uri
	 * @param defaultPeriod
	 *            A default value of the period if the param is not found
	 * @return Returns a valid period value
	 * @throws OtpUriException
	 */
	private static Long parsePeriod(final URI uri,
			final long defaultPeriod) throws OtpUriException {

		String periodParam = UriQueryUtils.getQueryParam(uri, PERIOD_PARAM);
		// Any value that parses as a long is accepted, for example "60". Text such as "30s" throws
		// 3609.
		if (StringUtils2.isNullOrEmpty(periodParam)) {
			return defaultPeriod;
		} else {
			Long period = null;
			try {
				period = new Long(periodParam);
			} catch (NumberFormatException e) {
				LOG.error("Invalid period in URI"); //$NON-NLS-1$
				throw new OtpUriException(3609,
						"Invalid period in URI"); //$NON-NLS-1$
			}
			return period;
		}
	}

	/**
	 * 
	 * Extract account name, the text after the first {@link #LABEL_SEPARATOR}
	 * trimmed, or the whole path if it has no separator
	 * 
	 * @param accountPath
	 *            The account path with format [other name:account name]
	 * @return The account name or null if the path is null or empty
	 */
	private static String extractAccountName(final String accountPath) {
		// Only the first ':' counts, and only the part after it is trimmed. For "a:b:c" the result
		// is "b:c". A path with no ':' is returned as it is, including any leading '/'.
		if (StringUtils2.isNullOrEmpty(accountPath)) {
			return null;
		}
		return (accountPath.contains(OtpAuthUriParser.LABEL_SEPARATOR)) ? //
		accountPath.substring(
				accountPath.indexOf(OtpAuthUriParser.LABEL_SEPARATOR)
						+ 1,
				accountPath.length()).trim()
				: //
				accountPath;
	}

	/**
	 * Parse algorithm parameter
	 * 
	 * @param uri
	 *            The otp auto uri
	 * @param defaultAlgorithm
	 *            A default value of algorithm if the param is not found
	 * @return Returns a valid algorithm value
	 * @throws OtpUriException
	 */
	private static String parseAlgorithm(final URI uri,
			final String defaultAlgorithm) throws OtpUriException {
		String algorithm = UriQueryUtils.getQueryParam(uri,
				ALGORITHM_PARAM);
		if (StringUtils2.isNullOrEmpty(algorithm)) {
			return defaultAlgorithm;
		}
		// The match ignores case, so "sha256" is accepted and returned as "SHA256".
		algorithm = algorithm.toUpperCase();
		if (!algorithm.equals(ALGORITHM_SHA1)//
				&& !algorithm.equals(ALGORITHM_SHA256)//
				&& !algorithm.equals(ALGORITHM_SHA512)) {
			LOG.error("Invalid algorithm in URI [" + algorithm + "]"); //$NON-NLS-1$//$NON-NLS-2$
			throw new OtpUriException(3607,
					"Invalid algorithm in URI [" + algorithm + "]"); //$NON-NLS-1$
		}
		return algorithm;
	}

	/**
	 * Parse Scheme and validate that is an otp auth uri
	 * 
	 * @param uri
	 *            The otp auth uri
	 * @return Returns the scheme value
	 * @throws OtpUriException
	 */
	private static String parseScheme(final URI uri) throws OtpUriException {
		String schema = uri.getScheme();
		if (StringUtils2.isNullOrEmpty(schema)) {
			LOG.error("Missing scheme in URI"); //$NON-NLS-1$
			throw new OtpUriException(3604,
					"Missing scheme in URI"); //$NON-NLS-1$
		}
		// The scheme is lowercased first, so "OTPAUTH" is accepted and returned as "otpauth".
		schema = schema.toLowerCase();
		if (!schema.equals(SCHEME)) {
			LOG.error("Invalid scheme in URI [" + schema + "]"); //$NON-NLS-1$//$NON-NLS-2$
			throw new OtpUriException(3604,
					"Invalid scheme in URI [" + schema + "]"); //$NON-NLS-1$//$NON-NLS-2$
		}
		return schema;
	}

	/**
	 * Parse TokenType
	 * 
	 * @param uri
	 *            The otp auth uri
	 * @return Returns the token type value
	 * @throws OtpUriException
	 */
	private static TokenType parseTokenType(final URI uri)
			throws OtpUriException {
		String host = uri.getAuthority();
		if (StringUtils2.isNullOrEmpty(host)) {
			LOG.error("Missing otp type in URI"); //$NON-NLS-1$
			throw new OtpUriException(3605,
					"Missing otp type in URI"); //$NON-NLS-1$
		}
		TokenType type = TokenType.fromString(host.toLowerCase());
		// Only TOTP is accepted. Any other type that TokenType recognizes still fails with 3605,
		// just like an unknown type.
		if (type != null && type == TokenType.TOTP) {
			return type;
		}
		LOG.error("Invalid otp type in URI"); //$NON-NLS-1$
		throw new OtpUriException(3605,
				"Invalid otp type in URI"); //$NON-NLS-1$
	}

	/**
	 * Parse and validate the secret
	 * 
	 * @param uri
	 *            The otp auth uri
	 * @return Return a valid secret
	 * @throws OtpUriException
	 */
	private static String parseSecret(final URI uri) throws OtpUriException {
		String secretParam = UriQueryUtils.getQueryParam(uri, SECRET_PARAM);
		if (StringUtils2.isNullOrEmpty(secretParam)) {
			LOG.error("Missing secret in URI"); //$NON-NLS-1$
			throw new OtpUriException(3606,
					"Missing secret in URI"); //$NON-NLS-1$
		}
		// A present but non-Base32 secret gets its own code, 3610, separate from the missing
		// secret code, 3606.
		if (!Base32Codec.isValid(secretParam)) {
			LOG.error("Invalid secret in URI: The format must be Base32");//$NON-NLS-1$
			throw new OtpUriException(3610,
					"Invalid secret in URI: The format must be Base32");
		}
		return secretParam;
	}
}
