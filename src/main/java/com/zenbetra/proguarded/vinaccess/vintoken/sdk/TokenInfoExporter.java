/*
 * Copies stored tokens from a source repository into the target repository held by the exporter,
 * re-encrypting them with two key parts on the way. exportTo logs the call and hands off to
 * exportAll, which loads every source token, re-encrypts it, merges the result with what the
 * target already holds and stores the merged map in one call. Flag bits can then copy each token's
 * raw private info into the target and remove the source entries. Both steps run only after the
 * merged store succeeds, and only when the source was not empty.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.repository.Repository;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for exporting/migrating repository contents
 */
public class TokenInfoExporter {
	private static final Logger logger = LoggerFactory.getLogger(TokenInfoExporter.class);

	/**
	 * By default, source repository contents are not modified
	 */
	public static final int NONE_FLAG = 0;

	/**
	 * Flag for exporting repository private token info
	 */
	public static final int MIGRATE_FLAG = 1 << 0;

	/**
	 * Flag for deleting source repository contents
	 */
	public static final int REMOVE_FLAG = 1 << 1;

	private Repository repository;

	private final String keyPart1;

	private final String keyPart2;

	public TokenInfoExporter(Repository repository, String keyPart1, String keyPart2) {
		this.repository = repository;
		this.keyPart1 = keyPart1;
		this.keyPart2 = keyPart2;
	}

	/**
	 * Looks the token up under its plain id first and then under the "ps_" prefixed key, so token
	 * "t1" may be found as "ps_t1". Returns null when neither key exists.
	 */
	private static String loadPrivateInfo(Repository repo, String tokenId) throws TokenPersistenceException {

		String privateInfo = null;
		if (repo.contains(tokenId)) {
			privateInfo = repo.load(tokenId);
			logger.trace("Loading private info of token [{}]", tokenId);
		} else {
			if (repo.contains(prefixedKey(tokenId))) {
				privateInfo = repo.load(prefixedKey(tokenId));
				logger.trace("Loading private info of token [{}] stored in key [{}]", tokenId, prefixedKey(tokenId));
			}
		}
		return privateInfo;
	}

	private static String prefixedKey(String tokenId) {
		return "ps_" + tokenId;
	}

	private Map<String, StoredToken> secureAll(Map<String, StoredToken> tokensMap, String key1, String key2)
			throws TokenPersistenceException {
		logger.trace("Update token private info for {} token/s", tokensMap.size());
		for (Map.Entry<String, StoredToken> tokenEntry : tokensMap.entrySet()) {
			logger.trace("Securing token [{}]", tokenEntry.getKey());
			StoredToken storedToken = tokenEntry.getValue();
			try {
				// Entries are changed in place and put back under the same key, so the caller's
				// own map is returned. A key format failure aborts the whole export as a
				// persistence error before anything is stored.
				storedToken.reencrypt(key1, key2);
			} catch (TokenKeyFormatException e) {
				throw new TokenPersistenceException(e);
			}
			tokensMap.put(tokenEntry.getKey(), storedToken);
		}
		return tokensMap;
	}

	private void migrateTokens(Repository restDdbb, Set<String> tokensId) throws TokenPersistenceException {
		for (String tokenId : tokensId) {
			// Ids already present in the target are left untouched, and private info is stored
			// under the plain id even when it was read from the prefixed key.
			if (!repository.contains(tokenId)) {
				String privateInfo = loadPrivateInfo(restDdbb, tokenId);
				if (privateInfo != null) {
					logger.trace("Migrating private token [{}] info", tokenId);
					repository.store(tokenId, privateInfo);
				}
			}
		}
	}

	private void exportAll(Repository restDdbb, int flags) throws TokenPersistenceException {
		Map<String, StoredToken> tokensMap = restDdbb.loadAll();
		int tokens = tokensMap.size();
		if (tokens > 0) {
			logger.trace("Exporting '{}' private token/s", tokens);

			Map<String, StoredToken> exportTokensMap = new HashMap<>();
			Map<String, StoredToken> secureTokensMap = secureAll(tokensMap, keyPart1, keyPart2);
			exportTokensMap.putAll(secureTokensMap);
			Map<String, StoredToken> shareTokensMap = repository.loadAll();
			logger.trace("Shared repository has {} shared token/s before migration", shareTokensMap.size());
			// Target tokens are added last, so when an id appears in both, the target's existing
			// token replaces the re-encrypted source one.
			exportTokensMap.putAll(shareTokensMap);
			repository.storeAll(exportTokensMap);
			logger.info("Exported '{}' token/s succesfully", tokens);
			// Flags are bit tests: a mask of 3 runs both migration and removal, 1 runs only
			// migration, 2 runs only removal and 0 runs neither.
			if (MIGRATE_FLAG == (flags & MIGRATE_FLAG)) {
				migrateTokens(restDdbb, secureTokensMap.keySet());
			}
			if (REMOVE_FLAG == (flags & REMOVE_FLAG)) {
				removeAllTokens(restDdbb, secureTokensMap.keySet());
			}
		} else {
			logger.info("Local Repository is empty: No token/s to export");
		}
	}

	private static void removeToken(Repository repo, String tokenId) throws TokenPersistenceException {
		String tokenKey;
		if (repo.contains(tokenId)) {
			tokenKey = tokenId;
			logger.trace("Removing private token [{}] info", tokenKey);
		} else {
			if (repo.contains(prefixedKey(tokenId))) {
				tokenKey = prefixedKey(tokenId);
				logger.trace("Removing private token [{}] info stored in key [{}]", tokenId, tokenKey);
			} else {
				return;
			}
		}
		repo.remove(tokenKey);
	}

	private static void removeAllTokens(Repository repository, Set<String> tokensId) throws TokenPersistenceException {
		logger.trace("Removing private repository token/s");
		// removeAll is called on the source first, then each id is removed under its plain or
		// prefixed key. Errors in that second pass are logged and not rethrown, so the export
		// still completes.
		repository.removeAll();
		try {
			removeEach(repository, tokensId);
		} catch (TokenPersistenceException e) {
			logger.warn("Error deleting token info", e);
		}
	}

	private static void removeEach(Repository restDdbb, Set<String> tokensId) throws TokenPersistenceException {
		for (String tokenId : tokensId) {
			removeToken(restDdbb, tokenId);
		}
	}

	/**
	 * Exports the tokens of the given repository into this exporter's repository
	 */
	public void exportTo(Repository sharedTokensDdbb, int flagsMask) throws TokenPersistenceException {
		logger.info("Exporting repository data [" + sharedTokensDdbb.getRepoId() + "] -> [" + repository.getRepoId()
				+ "] with option mask [" + flagsMask + "]");
		exportAll(sharedTokensDdbb, flagsMask);
	}

}
