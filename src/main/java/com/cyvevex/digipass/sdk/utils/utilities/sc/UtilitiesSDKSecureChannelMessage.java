package com.cyvevex.digipass.sdk.utils.utilities.sc;

/**
 * A secure channel message split into its parts; every part is kept as hexadecimal text.
 */
public class UtilitiesSDKSecureChannelMessage {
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
