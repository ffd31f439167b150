package com.cyvevex.digipass.sdk.models;

/**
 * A parsed secure channel message; every part is kept as hexadecimal text.
 */
public class SecureChannelMessage {
    public String rawData;
    public String protocolVersion;
    public String messageType;
    public String protectionType;
    public boolean encrypted;
    public String serialNumber;
    public String nonce;
    public String body;
    public String authenticationTag;
}
