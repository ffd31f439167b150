package com.cyvevex.message.client.obfuscated;

/**
 * Encoder using the ISO-8859-15 charset.
 *
 */
public final class TertiaryMessageEncoder extends MessageEncoder {
    
    public TertiaryMessageEncoder() {
        super(new TertiaryCodecTables());
    }
    
}
