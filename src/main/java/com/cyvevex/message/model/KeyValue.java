package com.cyvevex.message.model;

/**
 * Key value model for key-value based data field.
 */
public class KeyValue {

    /**
     * Interface to implement for key or value in key-value based data field.
     */
    public interface KeyValueText {

        /**
         * Gets the clear text.
         *
         * @return the clear text
         */
        public String getClearText();

        /**
         * Gets the encoded text.
         *
         * @return the encoded text
         */
        public String getEncodedText();
    }

    /** The key. */
    private KeyValueText key;

    /** The value. */
    private KeyValueText value;

    /**
     * Instantiates a new key value.
     *
     * @param key the key
     * @param value the value
     */
    public KeyValue(KeyValueText key, KeyValueText value) {
        this.key = key;
        this.value = value;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // A null key or value is written as an empty string.
        String keyString = (key != null) ? key.toString() : "";
        String valueString = (value != null) ? value.toString() : "";
        // An empty value drops the '=' as well, so the result is just the key.
        if (valueString.length() != 0) {
            return keyString + "=" + valueString;
        }
        return keyString;
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public KeyValueText getKey() {
        return key;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public KeyValueText getValue() {
        return value;
    }
}
