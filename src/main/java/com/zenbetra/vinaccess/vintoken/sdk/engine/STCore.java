package com.zenbetra.vinaccess.vintoken.sdk.engine;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.EnrollResponse;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OtpProvider;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OtpRequest;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.StoredToken;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenHandler;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenPersistenceException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenSdkException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenStatus;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenStore;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.NetworkCheckException;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class implementing common functionality of
 * a VinToken SDK.
 */
public abstract class STCore {
	
	/**
	 * Length of an authcode that selects the prefix based connectivity check in enroll.
	 */
	protected static final int AUTHCODE_LENGTH = 10;

	protected static final int DEFAULT_MODE = 1;

	protected static final Logger LOG = LoggerFactory.getLogger(STCore.class);

	protected TokenHandler transport;
	
	protected OtpProvider otpChannel;
	
	protected TokenStore tokenStore;
	
	protected DeviceConfig deviceConfig;

	/**
	 * Builds a new {@link OtpRequest} with provided OTP typical parameter.
	 *
	 * @param oathParameters OATH parameter.
	 * @param otpPin OTP pin.
	 * @return A new {@link OtpRequest} instance.
	 * @throws TokenSdkException
	 */
	protected abstract OtpRequest createRequest(String oathParameters,
			String otpPin) throws TokenSdkException;

	/**
	 * Builds an enroll request based on the params specified.
	 *
	 * @param params Enroll parameters.
	 * @return the enroll request.
	 * @throws TokenSdkException
	 */
	protected abstract OtpRequest buildEnrollRequest(Object... params)
			throws TokenSdkException;

	/**
	 * Saves the token into the {@link TokenStore tokenStore}.
	 *
	 * @param enrollResponse the response received from VinTokenServer.
	 * @return public Token
	 * @throws TokenPersistenceException If there is a problem saving the token.
	 */
	protected TokenPub processEnrollResponse(EnrollResponse enrollResponse)
			throws TokenPersistenceException {
		// The token is saved before its public view is returned. If saveToken throws, the caller
		// gets no TokenPub.
		StoredToken token = enrollResponse.getToken();
		this.tokenStore.saveToken(token);
		return token.toTokenPub();
	}

	public abstract void initialize(DeviceConfig config)
			throws InitializationException;

	/**
	 * Checks if there is any data connection.
	 *
	 * @return True if there is a data connection.
	 * @throws NetworkCheckException
	 */
	protected abstract boolean isConnected() throws NetworkCheckException;

	/**
	 * Validates there is network connectivity with the VinTokenServer related
	 * to authcode. It receives the two first characters of the authcode.
	 *
	 * @param prefix authcode prefix (two first characters of the authcode)
	 * @return True if the connection has been successful, false in any other
	 * case.
	 * @throws NetworkCheckException
	 */
	protected abstract boolean checkConnectivity(String prefix)
			throws NetworkCheckException;

	/**
	 * Gets the {@link OtpProvider otpProvider} channel.
	 *
	 * @return the otpProvider.
	 */
	public OtpProvider getOtpChannel() {
		return otpChannel;
	}

	protected abstract OtpRequest buildSyncRequest(Object... params)
			throws TokenSdkException;

	/**
	 * Returns a public token based on the provided transaction and session data.
	 *
	 * @param transactionData
	 * @param sessionData
	 * @return the public token.
	 * @throws TokenSdkException If there is a problem building the request.
	 * @throws TokenPersistenceException if there is a problem working with
	 * tokenStore.
	 */
	public abstract TokenPub authenticate(String transactionData,
			String sessionData)
			throws TokenPersistenceException, TokenSdkException;

	/**
	 * Marks the response token as used, updates it in the token store and
	 * returns the response payload.
	 *
	 * @param otpResponse
	 * @return the response payload.
	 * @throws TokenSdkException
	 * @throws TokenPersistenceException
	 */
	protected String processOtpResponse(EnrollResponse otpResponse)
			throws TokenSdkException, TokenPersistenceException {
		StoredToken token = otpResponse.getToken();
		// The token is marked used in memory first and then persisted. If updateToken fails the
		// payload is not returned.
		token.markUsed();
		tokenStore.updateToken(token);
		return otpResponse.getPayload();
	}

	protected TokenStatus processSyncResponse(EnrollResponse response)
			throws TokenSdkException, TokenPersistenceException {
		StoredToken token = response.getToken();
		// The token is marked synced before the store update, so the returned status is the one
		// that was just persisted.
		token.markSynced();
		tokenStore.updateToken(token);
		return token.getStatus();
	}

	/**
	 * Builds {@link OtpRequest OTP Request} to get a new OTP based on the
	 * authentication parameter received.
	 *
	 * @param params
	 * @return the OTP request.
	 * @throws TokenSdkException
	 */
	protected abstract OtpRequest buildOtpRequest(Object... params)
			throws TokenSdkException;

	/**
	 * Enrolls a new token and saves it in a internal repository to be used.
	 *
	 * @param params
	 * @throws NetworkCheckException If there is no network available.
	 * @throws TokenSdkException If there is a problem building the request.
	 * @throws TokenPersistenceException If there is a problem saving token.
	 * @return the public token.
	 */
	public TokenPub enroll(Object... params)
			throws TokenPersistenceException, VinTokenException {
		LOG.info("Checking network connectivity...");
		
		long time = System.currentTimeMillis();
		boolean isConnected = false;
		String authcode = null;

		if (params == null) {
			throw new TokenSdkException(
					3112,
					1,
					"Invalid parameters");
		}

		// Only params[0] is checked here; an empty array makes this index throw
		// ArrayIndexOutOfBoundsException rather than a TokenSdkException. A null first element
		// also fails instanceof and gets extended code 2, so the null test below never sees it.
		if (!(params[0] instanceof String)) {
			throw new TokenSdkException(
					3112,
					2,
					"Invalid authcode. Must be String object.");
		}

		authcode = (String) params[0];
		if (authcode == null || authcode.trim().length() <= 0) {
			throw new TokenSdkException(
					3112,
					3,
					"Invalid authcode. Could not be null or empty."
			);
		}

		// A full AUTHCODE_LENGTH (10 character) authcode has its first two characters passed to
		// checkConnectivity, which checks the server tied to that prefix. For example "AB12345678"
		// checks with "AB".
		if (authcode.length() == AUTHCODE_LENGTH) {
			// For the prefix check the length is compared on the untrimmed string, so surrounding
			// spaces change which check runs.
			isConnected = checkConnectivity(authcode.substring(0, 2));
		} else {
			// Authcodes of any other length only need a general data connection
			isConnected = isConnected();
		}

		LOG.debug(
				"Time checking inet connection: "
				+ (System.currentTimeMillis() - time)
				+ " milisecond/s"
		);

		// Connectivity is checked before any request is built, so an offline device never reaches
		// buildEnrollRequest or the transport.
		if (!isConnected) {
			LOG.error(
					"Network connection check error: "
					+ "The device has not active WIFI/Data connection."
			);

			throw new NetworkCheckException(
					3111,
					"Network connection check error: "
					+ "The device has not active WIFI/Data connection."
			);
		}

		LOG.info("Connectivity check passed.");

		LOG.debug("Building enroll request...");
		// The whole params array, authcode included, is passed on to the subclass to build the
		// request.
		OtpRequest enrollRequest = buildEnrollRequest(params);
		EnrollResponse enrollResponse = this.transport.enroll(enrollRequest);

		LOG.debug("Processing enroll response...");
		return processEnrollResponse(enrollResponse);
	}

	/**
	 * Calls the OTP provider to get an OTP.
	 *
	 * @param params
	 *
	 * @return the OTP.
	 * @throws TokenSdkException
	 * @throws TokenPersistenceException
	 */
	public String generateOtp(Object... params)
			throws TokenSdkException, TokenPersistenceException {
		LOG.debug("Building OTP request...");
		OtpRequest request = buildOtpRequest(params);

		// OTPs come from otpChannel, not transport, and no connectivity check is made, unlike
		// enroll and sync.
		EnrollResponse enrollResponse = this.otpChannel.generateOtp(request);

		LOG.debug("Processing OTP response...");
		return processOtpResponse(enrollResponse);
	}

	/**
	 * Synchronizes token with to VinTokenServer.
	 *
	 * @param params Synchronization parameters
	 * @throws NetworkCheckException If there is no network connection.
	 * @throws TokenSdkException If there is a problem creating the request.
	 * @throws TokenPersistenceException If there is a problem with token store.
	 */
	public TokenStatus sync(Object... params)
			throws NetworkCheckException, TokenSdkException,
			TokenPersistenceException {
		LOG.info("Checking network connectivity...");

		// Sync always uses the general data check, because it has no authcode prefix to target.
		if (!isConnected()) {
			LOG.error("Network connection check error: ");
			throw new NetworkCheckException(
					3204,
					"Network connection check error."
			);
		}

		LOG.info("Connectivity check passed.");

		LOG.debug("Building sync request...");
		OtpRequest syncRequest = buildSyncRequest(params);

		EnrollResponse response = this.transport.sync(syncRequest);

		LOG.debug("Processing sync response...");
		return processSyncResponse(response);
	}
}
