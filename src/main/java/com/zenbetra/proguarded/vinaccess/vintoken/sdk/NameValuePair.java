package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * 
 * Mantiene un par identificador-valor. Nombre e Informacion.
 * 
 */
public class NameValuePair {

	private String name = null;
	private String value = null;

	/**
	 * Se construye un par vacio
	 */
	public NameValuePair() {
		this.name = null;
		this.value = null;
	}

	/**
	 * Se construye un par con un nombre y un valor
	 */
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Se obtiene el nombre
	 */
	public String getName() {
		return name;
	}

	/**
	 * Se establece el nombre
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Se compara un valor con el asignado al par
	 */
	public boolean matches(NameValuePair nvp) {
		// Throws NullPointerException if this pair's name or value is null; a null name or value
		// in the argument simply gives false.
		return (name.equals(nvp.name) && value.equals(nvp.value));
	}

	/**
	 * Se obtiene el valor
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Se establece el valor
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Se comprueba si contiene un identificador
	 */
	public boolean hasName(String name) {
		// Throws if this pair has no name; a null argument gives false.
		return (this.name.equals(name));
	}

	/**
	 * Se crea una representacion en caracteres del par nombre=valor
	 */
	@Override
	public String toString() {
		return this.name + "=" + this.value;
	}

}
