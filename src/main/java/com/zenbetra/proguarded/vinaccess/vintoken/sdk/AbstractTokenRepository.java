package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.repository.Repository;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the common behavior for any repository, 
 * 
 * Uses a ExtendedTokenParser to read the serialized form of tokens
 * 
 * 
 *
 */
public abstract class AbstractTokenRepository implements Repository{
	
	/**
	 * All tokens share one stored value, joined by this character; Base64-encoded tokens are
	 * expected not to contain it, so splitting on it is unambiguous.
	 */
	protected static final String SEPARATOR = "#";
	
	private static final String REPO_ID_KEY="repoId";
	
	/**
	 * Generate a new Id to uniquely identify the repository
	 * @param context any extra information that can be appended to the repo Id
	 * @return the new generated Id
	 */
	private static String generateRepoId(String context){
		// Random UUID plus context, for example "<uuid>-android"; with a null context the suffix
		// is the text "null".
		String repoId = UUID.randomUUID().toString();
		
		repoId +="-"+context;
		
		return repoId;
	}
	
	/**
	 * Automatically generate and store a unique Id for this repository, if none was previously set
	 * @param context any extra (optional) information that is useful for easily identify the repository
	 */
	protected void initRepoId(String context){
		if(!contains(REPO_ID_KEY)){
			// Only created when absent, so the id stays stable across restarts; a failed store is
			// ignored and getRepoId will later read whatever load returns.
			try {
				String repoId = generateRepoId(context);
				store(REPO_ID_KEY, repoId);
			} catch (TokenPersistenceException e) {
				//ignore, just do not store the repoId
			}
		}
	}
	
	/**
	 * @return the unique repository Id
	 */
	@Override
	public String getRepoId(){
		try{
			return load(REPO_ID_KEY);
		}catch(TokenPersistenceException e){
			return "";
		}
	}
	
	/**
	 * @return the key under which tokens will be stored within the repository
	 */
	protected abstract String getStorageKey();
	
	/**
	 * Load all tokens
	 */
	@Override
	public Map<String,StoredToken> loadAll() throws TokenPersistenceException{
		Map<String,StoredToken> result = new Hashtable<String, StoredToken>();
		if(contains(getStorageKey())){
			String stored = load(getStorageKey());
			if (stored == null) throw new TokenPersistenceException(2001, "Could not load data from repository");
			
			String[] tokenStr = stored.split(SEPARATOR);
			for(String token: tokenStr){
				try {
					StoredToken t = new ExtendedTokenParser().parse(Base64Codec.decode(token));
					// Tokens are keyed by display name, and a later duplicate name overwrites an
					// earlier one in the map.
					result.put(t.getDisplayName(), t);
				}catch(UnsupportedEncodingException e){
					throw new TokenPersistenceException(2001, "Bad encoding", e);
				}catch (TokenKeyFormatException e) {
					throw new TokenPersistenceException(e);
				}
			}
		}

		return result;
	}
	
	/**
	 * Remove all tokens from the repository
	 */
	@Override
	public void removeAll() throws TokenPersistenceException{
		if(contains(getStorageKey())){
			remove(getStorageKey());
		}
	}
	
	/**
	 * Stores the whole token set
	 */
	@Override
	public void storeAll(Map<String,StoredToken> tokens) throws TokenPersistenceException {
		StringBuilder sb=new StringBuilder();
		// An empty set removes the key instead of storing an empty string, since splitting an
		// empty string would yield one empty token to parse.
		if(tokens.size() > 0){
			for(String key: tokens.keySet()){
				StoredToken tk = tokens.get(key);
				String serialized = tk.serialize();
				// The separator is added only between entries, so there is never a leading or
				// trailing separator.
				sb.append(sb.length()!=0?SEPARATOR:"").append(serialized);
			}
			store(getStorageKey(), sb.toString());
		}else{
			removeAll();
		}		
	}
}
