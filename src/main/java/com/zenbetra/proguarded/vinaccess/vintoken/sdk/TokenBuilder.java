/*
 * Collects the values for a Token2. The id, type and serial are required up front, while the rest
 * are optional and set through chained setters that each return the builder. build copies the
 * current values into a new Token2 and can be called more than once.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

public class TokenBuilder {

    String id;
    TokenType type;
    String serial;
    String name;
    String issuer;
    String url;
    Integer version;
    Long timestamp;

    /**
     * No checks are made, so null arguments are accepted and passed through to the token.
     */
    public TokenBuilder(String id, TokenType type, String serial) {
        this.id = id;
        this.type = type;
        this.serial = serial;
    }

    /**
     * Each call returns a separate Token2 holding the values set so far.
     */
    public Token2 build() {
        return new Token2(this);
    }

    public TokenBuilder setVersion(Integer version) {
            this.version = version;
            return this;
        }

    public TokenBuilder setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public TokenBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public TokenBuilder setIssuer(String issuer) {
        this.issuer = issuer;
        return this;
    }

    public TokenBuilder setUrl(String url) {
        this.url = url;
        return this;
    }
}
