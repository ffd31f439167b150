/*
 * Base SDK implementation that checks a DeviceConfig and then wires the config, its repository
 * access, the given engine and a new TokenCoordinator into the inherited fields, setting the
 * initialized flag last. Its OATH parameter getter and setter only log a warning and answer with
 * code 3003; VinTokenSDKV2 replaces both.
 */
package com.zenbetra.vinaccess.vintoken.sdk;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.AbstractVinTokenSDK;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.DeviceConfigException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenCoordinator;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.STCore;
import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTParam;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VinTokenSDKImpl extends AbstractVinTokenSDK { 

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(VinTokenSDKImpl.class);

	/** The required STS endpoints configuration key. */
	private static final String STS_ENDPOINTS_KEY = "com.grupobbva.ks.js.servicio.endpoints";
	
	/**
	 * Runs four checks in order: a non-null config, non-null repository access, a non-blank device
	 * id and the presence of the STS endpoints key. Each fails with code 1001, except that a
	 * DeviceConfigException from the device id lookup is wrapped instead.
	 */
	@Override
	protected void configure(final DeviceConfig conf) throws InitializationException {

		if (conf == null) {
			throw new InitializationException(1001,
					"Could not initialize configuration object.");
		}
		if (conf.getRepositoryAccess() == null) {
			throw new InitializationException(1001,
					"Could not initialize persistent storage.");
		}
		String id = null;
		try {
			id = conf.getDeviceId();
		} catch (DeviceConfigException e) {
			throw new InitializationException(e);
		}
		// Trimming makes a whitespace-only id count as missing.
		if (id == null || id.trim().length()==0) {
			throw new InitializationException(1001,
					"Could not retrieve device unique info.");
		}			
		if (!conf.containsKey(STS_ENDPOINTS_KEY)) {
			throw new InitializationException(1001,
					"Missing required STS endpoint configuration parameters.");
		}
	}

	@Override
	public VTParam getTokenOATHParam(final String ref, final OATHParamEnum param) {
		LOGGER.warn("Operation 'getTokenOATHParam' is not implemented in class: "
				+ this.getClass().getName());
		VTRC rc = new VTRC(3003,
				"Operation 'getTokenOATHParam' is not implemented");
		return new VTParam(rc, null);

	}

	@Override
	public void init(final DeviceConfig conf, STCore aEngine) throws InitializationException {		
		// Validation runs before any field is assigned, so a rejected config leaves the instance
		// untouched and uninitialized.
		configure(conf);
		this.deviceConfig = conf;
		this.tokenStore = conf.getRepositoryAccess();
		this.core = aEngine;
		this.reportProvider = new TokenCoordinator();
		this.reportProvider.initialize(conf);
		// Set last; the operations in the subclasses return a not-initialized result until this is
		// true.
		this.initialized = true;
	}

	@Override
	public VTRC setTokenOATHParam(String ref, OATHParamEnum param,
			String newVal) {
		LOGGER.warn("Operation 'setTokenOATHParam' is not implemented in class: "
				+ this.getClass().getName());
		return new VTRC(3003,
				"Operation 'setTokenOATHParam' is not implemented");
	}

}
