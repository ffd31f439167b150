package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

/**
 * Source of the application report.
 */
public interface ReportProvider {

	void initialize(DeviceConfig config) throws InitializationException;

	/**
	 * @param option 0 gives one line per token; any other value gives each token's full details
	 */
	AppReport getReport(int option) throws RegistrationConflictException;
}
