/*
 * Keeps tokens in a Repository as a single map and serves them to the SDK. Every read or write
 * first loads the whole map with loadAll; writes change that loaded map and write it back in full
 * with storeAll. Methods marked synchronized hold the instance monitor, while getTokens and
 * containsToken hold only the private lock object, and deleteToken takes both. Public views are
 * built by converting each StoredToken with toTokenPub.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.repository.Repository;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

  public class TokenStore
  {
    private static final Logger LOG = LoggerFactory.getLogger(TokenStore.class);
    /**
     * Monitor used by getTokens, containsToken and the removal step of deleteToken; it is a
     * separate monitor from the instance one held by the synchronized methods.
     */
    private Object lock = new Object();

    private Repository repository;

    public TokenStore(Repository repository)
            throws TokenPersistenceException
    {
      this.repository = repository;
    }

    /**
     * Looks the id up in a freshly loaded map and returns null, not an exception, when it is
     * absent; repository failures propagate as TokenPersistenceException.
     */
    public synchronized StoredToken getToken(String tokenId)
            throws TokenPersistenceException
    {
      Map tokens = this.repository.loadAll();
      if (tokens.containsKey(tokenId)) {
        LOG.debug("Found token with id [" + tokenId + "].");
        return (StoredToken)tokens.get(tokenId);
      }
      LOG.debug("Token with id [" + tokenId + "] not found.");
      return null;
    }

    public List<StoredToken> getAllTokens() throws TokenPersistenceException {
      return getTokens(null);
    }

    public List<StoredToken> getTokens(TokenType type) throws TokenPersistenceException {
      Map<String, StoredToken> tokens;
      synchronized (this.lock) {
        tokens = this.repository.loadAll();
      }
      List result = null;
      // A null type means no filter. Example: with two TOTP tokens and one HOTP token stored,
      // passing HOTP gives a one-element list and passing null gives all three.
      if (type == null)
        result = new ArrayList(tokens.values());
      else {
        result = new ArrayList();
        for (String t : tokens.keySet()) {
          StoredToken tk = tokens.get(t);
          if (tk.getType().equals(type)) {
            result.add(tk);
          }
        }
      }
      LOG.trace("Returning [" + result.size() + "] tokens of the type [" + (type == null ? "all types" : type) + "].");

      return result;
    }

    public synchronized void saveToken(StoredToken token)
            throws TokenPersistenceException
    {
      Map tokens = this.repository.loadAll();
      // Entries are keyed by getFormatName, so a token whose format name is already present
      // replaces that entry instead of adding a second one.
      if (tokens.containsKey(token.getFormatName())) {
        LOG.debug("Token with id [" + token.getFormatName() + "] already exists.");
        LOG.debug("Overriding token with id [" + token.getFormatName() + "].");
      } else
        LOG.debug("Adding token with id [" + token.getFormatName() + "].");

      tokens.put(token.getFormatName(), token);
      storeTokens(tokens);
    }

    /**
     * The given map becomes the repository's whole content; with AbstractTokenRepository an empty
     * map removes the stored entry instead of writing an empty string.
     */
    public synchronized void storeTokens(Map<String, StoredToken> tokens)
            throws TokenPersistenceException
    {
      this.repository.storeAll(tokens);
      LOG.debug("Stored [" + tokens.size() + "] tokens.");
    }

    /**
     * Returns null for an unknown id, otherwise a TokenPub built from the stored token.
     */
    public TokenPub getPublicToken(String tokenId)
            throws TokenPersistenceException
    {
      StoredToken token;
      synchronized (this) {
        // getToken is already synchronized on this instance, so this call re-enters the
        // instance monitor.
        token = getToken(tokenId);
      }

      if (token != null) {
        return token.toTokenPub();
      }
      return null;
    }

    public List<TokenPub> getPublicTokens(TokenType type)
            throws TokenPersistenceException
    {
      List<StoredToken> tokens = getTokens(type);
      if (tokens == null) {
        return null;
      }
      List result = new ArrayList();
      for (StoredToken token : tokens) {
        result.add(token.toTokenPub());
      }

      LOG.debug("Returning [" + result.size() + "] public tokens" + (type == null ? "." : new StringBuilder().append(" of the type [").append(type).append("].").toString()));

      return result;
    }

    /**
     * Inserts or replaces the entry under getFormatName, then rewrites the full map.
     */
    public synchronized void updateToken(StoredToken token)
            throws TokenPersistenceException
    {
      Map tokens = this.repository.loadAll();

      LOG.debug("Setting token with id [" + token.getFormatName() + "].");
      tokens.put(token.getFormatName(), token);

      storeTokens(tokens);
    }

    public boolean containsToken(String tokenId)
            throws TokenPersistenceException
    {
      Map tokens;
      synchronized (this.lock) {
        tokens = this.repository.loadAll();
      }
      return tokens.containsKey(tokenId);
    }

    /**
     * Returns false and writes nothing when the id is absent; otherwise removes it, rewrites the
     * remaining map and returns true.
     */
    public synchronized boolean deleteToken(String tokenId) throws TokenPersistenceException
    {
      Map tokens = this.repository.loadAll();
      boolean success = false;
      if (!tokens.containsKey(tokenId)) {
        LOG.warn("Could not delete token with id [" + tokenId + "]: token not found.");
      }
      else synchronized (this.lock) {
          LOG.info("Deleting token with id [" + tokenId + "].");
          tokens.remove(tokenId);

          storeTokens(tokens);
          success = true;
        }

      return success;
    }
  }
