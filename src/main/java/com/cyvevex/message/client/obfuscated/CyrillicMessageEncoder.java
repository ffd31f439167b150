package com.cyvevex.message.client.obfuscated;

/**
 * This instance is used for ISO-8859-5.
 *
 */
public final class CyrillicMessageEncoder extends MessageEncoder {

    public CyrillicMessageEncoder() {
        super(new SingleByteMapping(), "ISO-8859-5");
    }
    
}
