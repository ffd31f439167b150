package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * 
 * Define los tipos de versiones de SOAP
 * 
 */
public enum SoapVersion {
	/**
	 * Versión por defecto
	 */
	Default(0),
	/**
	 * Version 11
	 */
	Soap11(1),
	/**
	 * Version 12
	 */
	Soap12(2);

	/**
	 * Throws IllegalArgumentException for an unknown name; byName returns null instead, and both
	 * match case exactly.
	 */
	public static SoapVersion parse(String s) {
		return Enum.valueOf(SoapVersion.class, s);
	}

	/**
	 * Cloned so callers cannot alter the array another call returns.
	 */
	public static SoapVersion[] copyValues() {
		return values().clone();
	}

	/**
	 * A null name throws NullPointerException.
	 */
	public static SoapVersion byName(String name) {
		if (name.equals("Default"))
			return Default;
		if (name.equals("Soap11"))
			return Soap11;
		if (name.equals("Soap12"))
			return Soap12;
		else
			return null;
	}

	private int code;

	/**
	 * Se contruye y asigna un valor
	 */
	private SoapVersion(int n) {
		code = n;
	}

	/**
	 * Se obtiene el valor
	 */
	public int getCode() {
		return this.code;
	}
}
