package welvinia;

/**
 * Defines the behavior of all key sources.
 * A key source is able to generate a key using a
 * particular implementation.
 * 
 */
public interface KeySource {

	/**
	 * Generates a key based on the implemented source.
	 * @return Hexadecimal key.
	 */
	String getKey();
}
