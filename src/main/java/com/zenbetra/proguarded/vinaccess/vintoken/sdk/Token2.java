/*
 * Holds a token's identity and descriptive metadata as read-only values. Its only constructor is
 * package-private and copies every field from a TokenBuilder, and the class offers getters but no
 * setters.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

public class Token2 {

    private String id;
    private TokenType type;
    private String serial;
    private String name;
    private String issuer;
    private String url;
    private Integer version;
    private Long timestamp;

    /**
     * Copies the builder's current values, so later setter calls on the builder don't change this
     * token; optional values that were never set on the builder stay null.
     */
    Token2(TokenBuilder tokenBuilder) {
        this.id = tokenBuilder.id;
        this.type= tokenBuilder.type;
        this.serial = tokenBuilder.serial;
        this.name = tokenBuilder.name;
        this.issuer = tokenBuilder.issuer;
        this.url = tokenBuilder.url;
        this.version = tokenBuilder.version;
        this.timestamp = tokenBuilder.timestamp;
    }

    public String getId() {
        return id;
    }

    public TokenType getType() {
        return type;
    }

    public String getSerial() {
        return serial;
    }

    public String getName() {
        return name;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getUrl() {
        return url;
    }

    public Integer getVersion() {
        return version;
    }

    public Long getTimestamp() {
        return timestamp;
    }

}
