package com.cyvevex.message.client.obfuscated;

/**
 * Encoder using the ISO-8859-15 charset.
 *
 */
public final class SecondaryMessageEncoder extends MessageEncoder {
    
    public SecondaryMessageEncoder() {
        super(new ExtendedByteMapping());
    }
    
}
