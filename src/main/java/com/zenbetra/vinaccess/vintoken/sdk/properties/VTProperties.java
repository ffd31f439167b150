package com.zenbetra.vinaccess.vintoken.sdk.properties;

import java.util.Properties;

/**
 * Defines the different kinds of properties can be loaded from a VinToken properties
 * resource file.
 * 
 *
 */
public interface VTProperties {

	/**
	 * Gets the plain text representation of the properties.
	 * 
	 * @return
	 *		The plain text representation of the properties.
	 */
	public String toPlainText();
	
	/**
	 * Returns the signature of the properties.
	 * 
	 * @return
	 *		The signature of the properties.
	 */
	public String getSignature();
	
	/**
	 * Gets the java properties representation of the properties.
	 * 
	 * @return
	 *		The java properties representation of the properties.
	 */
	public Properties toProperties();
}
