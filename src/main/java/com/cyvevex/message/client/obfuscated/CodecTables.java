package com.cyvevex.message.client.obfuscated;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the various tables required to perform the message encoding and
 * decoding.
 *
 */
public abstract class CodecTables {
    
    private Map<Byte, String> encodings;
    private Map<Byte, String> ignoredBytes;
    private List<Byte> forbiddenBytes;

    protected CodecTables() {
        encodings = createEncodings();
        ignoredBytes = createIgnoredBytes();
        forbiddenBytes = createForbiddenBytes();
    }

    /**
     * Builds the table mapping single byte values to the characters
     * they encode.
     * @return Map&lt;Byte, String&gt;, not null
     */
    protected abstract Map<Byte, String> createEncodings();
    
    
    /**
     * Builds the list of forbidden bytes.
     * Can be overridden by the sub-class to add possible values.
     * @return List&lt;Byte&gt;, not null
     */
    protected List<Byte> createForbiddenBytes() {
        return Collections.emptyList();
    }
    
    /**
     * Builds the table of ignored bytes.
     * Can be overridden by the sub-class to add possible values.
     * @return Map&lt;Byte, String&gt;, not null
     */
    protected Map<Byte, String> createIgnoredBytes() {
        return new HashMap<Byte, String>();
    }
    
    public final Map<Byte, String> getEncodings() {
        return encodings;
    }

    public final List<Byte> getForbiddenBytes() {
        return forbiddenBytes;
    }

    public final Map<Byte, String> getIgnoredBytes() {
        return ignoredBytes;
    }
    
}
