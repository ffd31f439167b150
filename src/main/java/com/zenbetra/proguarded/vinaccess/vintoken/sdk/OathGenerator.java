package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OATH Generator. This class is used to generate OATH-based tokens
 */
public class OathGenerator {

	/**
	 * Configuration keys read once by the constructor; values passed per call through OathParams
	 * override them.
	 */
	private static final String OCRA_SUITE_PROPERTY = "com.zenbetra.vinaccess.vintoken.cfg.oath.ocra.OcraSuite";
	private static final String OCRA_SESSION_INFO_PROPERTY = "com.zenbetra.vinaccess.vintoken.cfg.oath.ocra.SessionInfo";
	private static final String TOTP_CODE_DIGITS_PROPERTY = "com.zenbetra.vinaccess.vintoken.cfg.oath.totp.CodeDigits";
	private static final String TOTP_TIME_INCREMENT_PROPERTY = "com.zenbetra.vinaccess.vintoken.cfg.oath.totp.TimeIncrement";
	private static final String TOTP_INITIAL_TIME_PROPERTY = "com.zenbetra.vinaccess.vintoken.cfg.oath.totp.InitialTime";
	private static final String TOTP_CRYPTO_PROPERTY = "com.zenbetra.vinaccess.vintoken.cfg.oath.totp.Crypto";
	private static final String HOTP_CODE_DIGITS_PROPERTY = "com.zenbetra.vinaccess.vintoken.cfg.oath.hotp.CodeDigits";
	private static final String HOTP_ADD_CHECKSUM_PROPERTY = "com.zenbetra.vinaccess.vintoken.cfg.oath.hotp.AddChecksum";
	private static final String HOTP_TRUNCATION_OFFSET_PROPERTY = "com.zenbetra.vinaccess.vintoken.cfg.oath.hotp.TruncationOffset";

	/**
	 * Used when the configuration has no suite; the suite string is parsed by OcraSuite on every
	 * OCRA call.
	 */
	private static final String DEFAULT_OCRA_SUITE = "OCRA-1:HOTP-SHA256-6:QN08-T30S";
	private static final String DEFAULT_OCRA_SESSION_INFO = "";
	private static final int DEFAULT_TOTP_CODE_DIGITS = 6;
	private static final long DEFAULT_TOTP_TIME_INCREMENT = 30;
	private static final long DEFAULT_TOTP_INITIAL_TIME = 0;
	private static final String DEFAULT_TOTP_CRYPTO = "HmacSHA256";
	private static final int DEFAULT_HOTP_CODE_DIGITS = 6;
	private static final boolean DEFAULT_HOTP_ADD_CHECKSUM = false;
	/**
	 * Passed unchanged to OtpCalculator.generateHotp; -1 is the value the validator in
	 * OathParams.fromProperties still accepts as its lowest.
	 */
	private static final int DEFAULT_HOTP_TRUNCATION_OFFSET = -1;


	private static final Logger LOG = LoggerFactory.getLogger(OathGenerator.class);
	// OCRA defaults
	private String ocraSuite;
	private String ocraSessionInfo;
	// TOTP defaults
	private int totpCodeDigits;
	private long totpTimeStep;
	private long totpInitialTime;
	private String totpCrypto;
	// HOTP defaults
	private int hotpCodeDigits;
	private boolean hotpAddChecksum;
	private int hotpTruncationOffset;

	/**
	 * Configuration Constructor
	 * 
	 * @param config
	 */
	public OathGenerator(final TypedProperties config) {
		// Every value falls back to its constant default when the key is absent from the
		// configuration.
		this.ocraSuite = config.getProperty(OCRA_SUITE_PROPERTY, DEFAULT_OCRA_SUITE);
		this.ocraSessionInfo = config.getProperty(OCRA_SESSION_INFO_PROPERTY, DEFAULT_OCRA_SESSION_INFO);
		this.totpCodeDigits = config.getInt(TOTP_CODE_DIGITS_PROPERTY, DEFAULT_TOTP_CODE_DIGITS);
		this.totpTimeStep = config.getLong(TOTP_TIME_INCREMENT_PROPERTY, DEFAULT_TOTP_TIME_INCREMENT);
		this.totpInitialTime = config.getLong(TOTP_INITIAL_TIME_PROPERTY, DEFAULT_TOTP_INITIAL_TIME);
		this.totpCrypto = config.getProperty(TOTP_CRYPTO_PROPERTY, DEFAULT_TOTP_CRYPTO);
		this.hotpCodeDigits = config.getInt(HOTP_CODE_DIGITS_PROPERTY, DEFAULT_HOTP_CODE_DIGITS);
		this.hotpAddChecksum = config.getBoolean(HOTP_ADD_CHECKSUM_PROPERTY, DEFAULT_HOTP_ADD_CHECKSUM);
		this.hotpTruncationOffset = config.getInt(HOTP_TRUNCATION_OFFSET_PROPERTY, DEFAULT_HOTP_TRUNCATION_OFFSET);
		// Must run after all fields are loaded, because it copies them into the shared settings
		// that OathParams.getParam falls back to.
		publishDefaults();
		LOG.trace("OATH Parameters loaded:");
		LOG.trace("OcraSuite: [" + ocraSuite + "]");
		LOG.trace("OcraSessionInfo: [" + ocraSessionInfo + "]");
		LOG.trace("TotpCodeDigits: [" + totpCodeDigits + "]");
		LOG.trace("TotpTimeStep: [" + totpTimeStep + "]");
		LOG.trace("TotpInitialTime: [" + totpInitialTime + "]");
		LOG.trace("TotpCrypto: [" + totpCrypto + "]");
		LOG.trace("HotpCodeDigits: [" + hotpCodeDigits + "]");
		LOG.trace("HotpAddChecksum: [" + hotpAddChecksum + "]");
		LOG.trace("HotpTruncationOffset: [" + hotpTruncationOffset + "]");
	}
	
	/**
	 * Return the TOTP time step from OATH parameters if available or 
	 *    from OATH configuration (settings)
	 * @param oathParams OATH Parameters
	 * @return TOTP time step
	 */
	private long resolveTimeStep(final OathParams oathParams) {		
	    // A time step carried in the parameters wins over the configured one; a null parameter
	    // object or an unset value uses the configured step.
	    return ( ( (oathParams != null) && (oathParams.getTotpTimeStep() != null) ) ? oathParams.getTotpTimeStep() : this.totpTimeStep );
	}

	/**
	 * Return the OCRA time counter computed from the timestamp step of the suite,
	 *    shifted by the given number of steps
	 *    
	 * @param ocraSuite OCRA suite
	 * @param T offset in time steps
	 * @return	OCRA time counter (hex), empty if the suite has no timestamp
	 */
	private static String currentCounter(final OcraSuite ocraSuite, final int T) {
		// Stays empty when the suite has no timestamp part, so the OCRA computation gets no time
		// value.
		String C = "";		
		if (
				(ocraSuite != null) 
				&& (ocraSuite.getTimestampValue()>0)
				&& (ocraSuite.getTimeUnit() != null)
		) {
			// Step length in milliseconds; for a 30 second step this is 30000.
			final long step = TimeUnit.MILLISECONDS.convert(ocraSuite.getTimestampValue(), ocraSuite.getTimeUnit());
			// Shifts the current time by T whole steps, e.g. T = -1 with a 30 second step gives
			// -30000 ms.
			final long offset = TimeUnit.MILLISECONDS.convert(ocraSuite.getTimestampValue() * T, ocraSuite.getTimeUnit());

			// Integer division floors to the step count; at 90000 ms with a 30000 ms step the
			// counter is 3, written in hex as "3".
			final long timer = ((System.currentTimeMillis()+offset) / step);
			C = Long.toHexString(timer);
		}

		return C;
	}
	
	/**
	 * Hash the given string input according to hash function defined in suite
	 * @param ocraSuite
	 * @param input String to hash
	 * @return hashed input in hex representation
	 */
	protected static String hashInput(final OcraSuite ocraSuite, final String input)
			throws NoSuchAlgorithmException {
			// SHA-1 is used when no suite is given or the suite names no hash function.
			String hashFunction = "SHA-1";
			if ( (ocraSuite != null) && (ocraSuite.getHashFunction()!=null) )
				hashFunction = ocraSuite.getHashFunction();
			final MessageDigest sha = MessageDigest.getInstance(hashFunction);
			// Uses the platform default charset, so non-ASCII passwords hash differently on hosts
			// with different defaults.
			final byte[] hashinput = sha.digest(input.getBytes());
			return CodecUtils.toHex(hashinput);
	}
	

	/**
	 * Publish default OATH values in the settings
	 */
	private void publishDefaults() {
	    // Writes the keys that OathParams.getParam reads back as defaults; the key names must
	    // match OathParams' *_KEY constants.
	    PropertiesHolder.settings.setLong("OTPLAPSE", this.totpTimeStep);
	    PropertiesHolder.settings.setLong("OTPTIME", this.totpInitialTime);
	    PropertiesHolder.settings.setInt("OTPLENGTH", this.totpCodeDigits);
	    PropertiesHolder.settings.setProperty("OTPALGORITHM", this.totpCrypto);

	    PropertiesHolder.settings.setProperty("OCRASUITE", this.ocraSuite);
	    PropertiesHolder.settings.setProperty("OCRASESSIONINFO", this.ocraSessionInfo);
	}
	
	

	/**
	 * The initial time carried in the parameters wins over the configured one.
	 */
	private long resolveInitialTime(final OathParams oathParams) {
		return ( ( (oathParams != null) && (oathParams.getTotpInitialTime() != null) ) ? oathParams.getTotpInitialTime() : this.totpInitialTime );
	}

	/**
	 * Convert the challenge to hex according to the challenge format of the suite
	 * 
	 * @param suite
	 * @param question
	 *            Input challenge
	 * @return converted challenge
	 */
	private static String formatQuestion(final OcraSuite suite,
							   final String question) throws TokenValidationException {
		String hex = "";

		// A suite without a challenge format or with a challenge length of zero or less cannot
		// format a question, so it is rejected before the switch.
		if ((suite == null) || (suite.getChallengeFormat() == null) || (suite.getChallengeLength() <= 0)) {
		    throw new TokenValidationException(3301, "Null or not loaded OcraSuite params");
		}

		switch (suite.getChallengeFormat()) {
		case NUMERIC:
			// A null question throws NullPointerException here rather than
			// TokenValidationException; an empty one fails the pattern.
			if (!question.matches("^\\d+$"))
				throw new TokenValidationException(3301,"The question can only contain numbers [0-9]");

			// Decimal to hex via BigInteger, so long questions do not overflow; "255" becomes
			// "FF".
			final BigInteger bi1 = new BigInteger(question, 10);
			hex = new String(bi1.toString(16));

			hex = hex.toUpperCase();

			break;

		case ALPHANUMERIC:
			if (!question.matches("^[0-9a-zA-Z]+$"))
				throw new TokenValidationException(3301,"The question can only contain alphanumeric chars [a-z/A-Z/0-9]");
			// Hex
			hex = CodecUtils.toHex(question.getBytes());

			hex = hex.toUpperCase();

			break;

		case HEXADECIMAL:
			if (!question.matches("^[0-9a-fA-F]+$"))
				throw new TokenValidationException(3301,"The question can only contain hexadecimal chars [a-f/A-F/0-9]");
			// Already hex, returned unchanged
			hex = question;

			break;
		}
		// Returns an empty string for any challenge format the switch does not handle.
		return ("" + hex);
	}
	
	private int resolveTotpCodeDigits(final OathParams oathParams) {
		return( ( (oathParams != null) && (oathParams.getTotpCodeDigits() != null) ) ? oathParams.getTotpCodeDigits() : this.totpCodeDigits );
	}	

	private String resolveTotpCrypto(final OathParams oathParams) {
		return( ( (oathParams != null) && (oathParams.getTotpCrypto() != null) ) ? oathParams.getTotpCrypto() : this.totpCrypto );
	}	

	private int resolveHotpCodeDigits(final OathParams oathParams) {
		return( ( (oathParams != null) && (oathParams.getHotpCodeDigits() != null) ) ? oathParams.getHotpCodeDigits() : this.hotpCodeDigits );
	}	

	private boolean resolveHotpAddChecksum(final OathParams oathParams) {
		return( ( (oathParams != null) && (oathParams.getHotpAddChecksum() != null) ) ? oathParams.getHotpAddChecksum() : this.hotpAddChecksum );
	}	

	private int resolveHotpTruncationOffset(final OathParams oathParams) {
		return( ( (oathParams != null) && (oathParams.getHotpTruncationOffset() != null) ) ? oathParams.getHotpTruncationOffset() : this.hotpTruncationOffset );
	}	

	private String resolveOcraSuite(final OathParams oathParams) {
		return( ( (oathParams != null) && (oathParams.getOcraSuite() != null) ) ? oathParams.getOcraSuite() : this.ocraSuite );
	}	
	

	private String resolveOcraSessionInfo(final OathParams oathParams) {
		return( ( (oathParams != null) && (oathParams.getOcraSessionInfo() != null) ) ? oathParams.getOcraSessionInfo() : this.ocraSessionInfo );
	}	
		
	/**
	 * This method generates a TOTP value for the given set of parameters.
	 *
	 * @param key The shared secret
	 * @param time A value that reflects a time, in milliseconds
	 * @param clockSkew Number of time steps to shift the time by
	 * @param oathParams OATH Parameters
	 *
	 * @return A numeric String in base 10
	 */
	public String generateTotp(final byte[] key, final long time, final int clockSkew, final OathParams oathParams) 
	{
	     // Each value is resolved separately, so parameters may override only some of them.
	     long timeStep = resolveTimeStep(oathParams);
	     long initialTime = resolveInitialTime(oathParams);
	     int returnDigits = resolveTotpCodeDigits(oathParams);
	     String crypto = resolveTotpCrypto(oathParams);
		LOG.trace("Generating TOTP with following OATH Parameters:");
	    LOG.trace("TotpCodeDigits: [" + returnDigits + "]");
	    LOG.trace("TotpTimeStep: [" + timeStep + "]");
	    LOG.trace("TotpInitialTime: [" + initialTime + "]");
	    LOG.trace("TotpCrypto: [" + crypto + "]");
        // The time is cut to whole seconds and the skew is in whole steps. For example, time 90000
        // ms, skew 0, initial 0 and step 30 give (90 - 0) / 30 = 3, so T = "3". A step of 0 throws
        // ArithmeticException.
        final String T = Long.toHexString((time/1000 + (clockSkew * timeStep) - initialTime)/timeStep) ;
        String C = T;  
        String Step = Integer.toString(returnDigits);  
		// The key and the counter go to the generator as hex strings, and the digit count goes as
		// a decimal string.
		return OtpGenerator2.generateOtp( CodecUtils.toHex(key), C, Step, crypto);
	}

	/**
	 * Generate a HOTP value from the given set of parameters.
	 *
	 * @param key The shared secret
	 * @param counter A value that reflects a counter updated by each client call
	 * @param oathParams OATH Parameters
	 *
	 * @return A numeric String in base 10
	 */
	public String generateHotp(final byte[] key, final long counter, final OathParams oathParams) throws TokenValidationException
	{
	     int returnDigits = resolveHotpCodeDigits(oathParams);
	     boolean addChecksum = resolveHotpAddChecksum(oathParams);
	     int truncationOffset = resolveHotpTruncationOffset(oathParams);
		 LOG.trace("Generating TOTP with following OATH Parameters:");
	     LOG.trace("HotpCodeDigits: [" + returnDigits + "]");
	     LOG.trace("HotpAddChecksum: [" + addChecksum + "]");
	     LOG.trace("HotpTruncationOffset: [" + truncationOffset + "]");
		try {
			// Checked crypto failures are wrapped in TokenValidationException with code 3301.
			return OtpCalculator.generateHotp(key, counter, returnDigits, addChecksum, truncationOffset);
		} catch (final GeneralSecurityException ex) {
			throw new TokenValidationException(3301, ex);
		}
	}	

	/**
	 * Generate a OCRA value from the given set of parameters.
	 *
	 * @param key The shared secret
	 * @param question Request from client
	 * @param password Password, hashed with the hash function of the suite
	 * @param counter A value that reflects a counter updated by each client call
	 * @param clockSkew Time offset to check if value is valid. Usually Zero (0).
	 * @param oathParams OATH Parameters
	 *
	 * @return A numeric String in base 10
	 */
	public String generateOcra(final byte[] key, final String question,  final String password, final long counter, final int clockSkew, final OathParams oathParams) throws TokenValidationException 
	{
	     String ocraSuite = resolveOcraSuite(oathParams);
	     String sessionInformation = resolveOcraSessionInfo(oathParams);
	     LOG.trace("Generating OCRA with following OATH Parameters:");
	     LOG.trace("OcraSuite: [" + ocraSuite + "]");
	     LOG.trace("OcraSessionInfo: [" + sessionInformation + "]");
	     // The resolved suite string is parsed here, whether it came from the parameters or from
	     // the configuration.
	     final OcraSuite suite = new OcraSuite(ocraSuite);
	    try {
	        // The counter is passed as hex; for example, counter 26 gives "1a".
	        final String C = Long.toHexString(counter) ; 
	        // The clock skew is applied in suite time steps; the result is empty if the suite has
	        // no timestamp.
	        final String T = currentCounter(suite, clockSkew) ; 
	        // The session information is encoded in hex from its bytes in the platform charset. If
	        // the configured value is null, getBytes throws NullPointerException.
	        return OcraComputer.generateOcra(ocraSuite, CodecUtils.toHex(key), C, formatQuestion(suite, question), hashInput(suite, password), CodecUtils.toHex(sessionInformation.getBytes()), T);
	    } catch (final GeneralSecurityException ex) {
	        throw new TokenValidationException(3301, ex);
	    }
	}
	
}
