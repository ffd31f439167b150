package com.cyvevex.message.client.obfuscated;

/**
 * This instance is lenient: it does not reject characters above 255.
 *
 */
public final class LenientMessageEncoder extends MessageEncoder {
    
    public LenientMessageEncoder() {
        super(new ExtraByteMapping());
    }

    @Override
    final boolean isStrict() {
        return false;
    }
    
}
