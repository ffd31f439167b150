/*
 * Builds a plain-text report from the configuration given to initialize: one header line, then one
 * line per token read through its repository access. initialize must succeed before getReport,
 * which reads the stored config. A failure to read the store is rethrown as
 * RegistrationConflictException with the same result code.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import java.util.List;

/**
 * Report provider over the SDK configuration and its token store: SDK version, repository and
 * one entry per token.
 */
public class TokenCoordinator implements ReportProvider {

	private DeviceConfig config;

	@Override
	public void initialize(DeviceConfig config) throws InitializationException {
		if (config == null || config.getRepositoryAccess() == null) {
			throw new InitializationException(1001, "Report provider needs an initialized configuration");
		}
		this.config = config;
	}

	@Override
	public AppReport getReport(int option) throws RegistrationConflictException {
		List<StoredToken> tokens;
		try {
			tokens = config.getRepositoryAccess().getAllTokens();
		} catch (TokenPersistenceException e) {
			throw new RegistrationConflictException(e.getRc(), e);
		}
		// Example: two tokens with option 0 give "SDK VERSION=..., REPOSITORY=..., TOKENS=2", then
		// two lines of type, a space and display name; any other option puts each token's toString
		// on its line instead.
		TextBuilder text = new TextBuilder();
		text.append("SDK VERSION=").append(VersionInfo.getVersionString())
				.append(", REPOSITORY=").append(config.getRepository().getRepoId())
				.append(", TOKENS=").append(tokens.size());
		for (StoredToken token : tokens) {
			text.append('\n');
			if (option != 0) {
				text.append(token.toString());
			} else {
				text.append(token.getType()).append(' ').append(token.getDisplayName());
			}
		}
		return new AppReport(text.toString());
	}
}
