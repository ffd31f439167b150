/*
 * Models one code/value pair returned by the service as two strings that are read from or written
 * to ksoap2 SOAP objects. The SoapObject constructor fills the fields from two named child
 * properties, fromSoapObject builds an array from a list of such children, and toProperties
 * flattens an array into a Properties table keyed by code. The KvmSerializable methods expose the
 * same two fields at indexes 0 and 1, under the same element names used when parsing.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Hashtable;
import java.util.Properties;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ReturnVariable implements KvmSerializable {

	public String returnCode;
	public String returnValue;

	public ReturnVariable() {
		// Constructor por defecto.
	}

	/**
	 * Se construye a partir de un objeto SOAP
	 */
	public ReturnVariable(SoapObject soapObject) {
		if (soapObject == null)
			return;
		// A missing property, a null value or a value of any other type leaves the field null,
		// while a SoapPrimitive is taken through its text form.
		if (soapObject.hasProperty("codVarRetornoSTS")) {
			Object dummy = soapObject.getProperty("codVarRetornoSTS");
			if (dummy == null) {

			} else if (dummy.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive soapStringPrimitive = (SoapPrimitive) dummy;
				this.returnCode = soapStringPrimitive.toString();

			} else if (dummy instanceof String) {
				this.returnCode = (String) dummy;
			}
		}
		if (soapObject.hasProperty("valorVarRetornoSTS")) {
			Object dummy = soapObject.getProperty("valorVarRetornoSTS");
			if (dummy == null) {

			} else if (dummy.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive soapStringPrimitive = (SoapPrimitive) dummy;
				this.returnValue = soapStringPrimitive.toString();

			} else if (dummy instanceof String) {
				this.returnValue = (String) dummy;
			}
		}
	}

	/**
	 * Se convierte a propiedades (Properties)
	 */
	public static Properties toProperties(ReturnVariable[] rvs) {
		Properties ret = null;
		if (rvs == null)
			return ret;
		if (rvs != null) {
			ret = new Properties();
			// Each code becomes a key, so when two entries share a code the later one in the array
			// wins.
			for (int i = 0; i < rvs.length; i++)
				ret.setProperty(rvs[i].returnCode, rvs[i].returnValue);
		}
		return ret;
	}

	/**
	 * Se construye un array a partir de un objeto SOAP
	 */
	public static ReturnVariable[] fromSoapObject(SoapObject soapObject) {
		ReturnVariable[] ret = null;
		if (soapObject == null)
			return ret;
		if (soapObject != null) {
			int countParam = soapObject.getPropertyCount();
			// The array is sized to every child, but only SoapObject children are filled, so the
			// other slots stay null at their positions.
			ret = new ReturnVariable[countParam];
			for (int x = 0; x < countParam; x++) {
				Object dummy = soapObject.getProperty(x);
				if (dummy != null
						&& dummy.getClass().equals(SoapObject.class)) {
					SoapObject headerObj = (SoapObject) soapObject
							.getProperty(x);
					ret[x] = new ReturnVariable(headerObj);
				}
			}
		}
		return ret;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	@Override
	public Object getProperty(int i) {
		// Indexes match getPropertyInfo: 0 is the code and 1 is the value, and any other index
		// yields null.
		switch (i) {
		case 0:
			return returnCode;
		case 1:
			return returnValue;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void setProperty(int i, Object o) {
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable ht,
			PropertyInfo propertyInfo) {
		switch (index) {
		case 0:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "codVarRetornoSTS";
			break;
		case 1:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "valorVarRetornoSTS";
			break;
		default:
			break;
		}
	}

}
