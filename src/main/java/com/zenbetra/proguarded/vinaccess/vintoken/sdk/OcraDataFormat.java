/*
 * Names the three character sets an OCRA challenge question can use, and maps each one to and from
 * its one-letter code A, N or H.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public enum OcraDataFormat {

    NUMERIC,
    ALPHANUMERIC,
    HEXADECIMAL;

    /**
     * Only upper-case letters match, so callers must upper-case the code first; any other
     * character raises TokenValidationException with code 1003.
     */
    public static OcraDataFormat fromQuestionCode(char questionCode) throws TokenValidationException {
        switch (questionCode) {
            case 'A':
                return ALPHANUMERIC;   // Alphanumeric (charset64)
            case 'N':
                return NUMERIC;        // Numeric (charset10)
            case 'H':
                return HEXADECIMAL;    // Hex (charset16)
            default:
                throw new TokenValidationException(1003, "Invalid DataInput question has unknown format [" + questionCode + "]");
        }
    }

    /**
     * Enum.valueOf needs the exact constant name, such as "NUMERIC"; any other name throws
     * IllegalArgumentException.
     */
    public static OcraDataFormat fromName(String name) {
        return Enum.valueOf(OcraDataFormat.class, name);
    }

    public static OcraDataFormat[] allValues() {
        return OcraDataFormat.values().clone();
    }

    public char getCode() {
        switch (this) {
            case ALPHANUMERIC:
                return 'A';
            case HEXADECIMAL:
                return 'H';
            // NUMERIC lands here, so getCode and fromQuestionCode round-trip all three values.
            default:
                return 'N';
        }
    }
}
