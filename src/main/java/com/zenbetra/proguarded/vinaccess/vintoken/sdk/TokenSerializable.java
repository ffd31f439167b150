package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Objects that implement such interface can be serialized as a String in a named format
 *
 */
public interface TokenSerializable {

	/**
	 * @return a String representing the instance with the {@link TokenSerializable#getFormatName() format.}
	 */
	public String serialize();
	
	/**
	 * @return the name of the format used to serialize the object
	 */
	public String getFormatName();
	
}
