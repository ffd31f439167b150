package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum;

/**
 * Holds one OATH parameter and its value.
 */
public class OathParamEntry {

	/**
	 * Name of the OATH parameter.
	 */
	private OATHParamEnum oathParam;
	
	/**
	 * Value of the OATH parameter.
	 */
	private String value;
	
	
	/**
	 * Constructor from another parameter entry
	 * @param entry
	 */
	public OathParamEntry(final OathParamEntry entry) {
		// A null entry leaves both fields null instead of throwing.
		if(entry != null) {
			this.oathParam = entry.oathParam;
			this.value = entry.value;
		}
	}
	
	/**
	 * Constructor
	 * @param oathParam
	 * @param value
	 */
	public OathParamEntry(final OATHParamEnum oathParam, final String value) {
		this.oathParam = oathParam;
		this.value = value;
	}

	/**
	 * Return oathParam 
	 * @return oathParam
	 */
	public OATHParamEnum getOathParam() {
		return oathParam;
	}

	/**
	 * Return value
	 * @return value
	 */
	public String getValue() {
		return this.value;
	}	
	
}
