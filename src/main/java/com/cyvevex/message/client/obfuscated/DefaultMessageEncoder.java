package com.cyvevex.message.client.obfuscated;

/**
 * This instance is used for ISO-8859-15.
 *
 */
public final class DefaultMessageEncoder extends MessageEncoder {

    public DefaultMessageEncoder() {
        super(new DefaultCodecTables());
    }
    
}
