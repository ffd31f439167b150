/*
 * Holds ReturnVariable entries as a list that ksoap2 can serialize. Entries are parsed from the
 * SoapObject children of a response and can be flattened into Properties for callers.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ReturnVariableList extends Vector<ReturnVariable> implements
		KvmSerializable {

	private static final long serialVersionUID = 8824813006875533482L;

	/**
	 * Se construye una lista vacia
	 */
	public ReturnVariableList() {
		super();
	}

	/**
	 * Se crea una lista a partir de un objeto SOAP
	 */
	public ReturnVariableList(SoapObject soapObject) {
		super();
		if (soapObject == null)
			return;
		if (soapObject != null) {
			int countParam = soapObject.getPropertyCount();
			for (int x = 0; x < countParam; x++) {
				Object dummy = soapObject.getProperty(x);
				// Only children whose class is exactly SoapObject are parsed and the rest are
				// dropped, so list indexes need not match the response positions.
				if (dummy != null && dummy.getClass().equals(SoapObject.class)) {
					SoapObject paramObj = (SoapObject) soapObject
							.getProperty(x);
					this.add(new ReturnVariable(paramObj));
				}
			}
		}
	}

	/**
	 * Se convierte a propiedades (Properties)
	 */
	public static Properties toProperties(ReturnVariableList rvl) {
		Properties ret = null;
		if (rvl == null)
			return ret;
		if (rvl != null) {
			ret = new Properties();
			for (int i = 0; i < rvl.size(); i++) {
				// Code and value are trimmed before they are stored, so " A " and "A" map to the
				// same key and the later entry overwrites the earlier one.
				ret.setProperty(rvl.get(i).getReturnCode().trim(),
						rvl.get(i).getReturnValue().trim());
			}
		}
		return ret;
	}

	@Override
	public Object getProperty(int i) {
		return get(i);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void setProperty(int i, Object v) {

	}

	@Override
	public void getPropertyInfo(int i, @SuppressWarnings("rawtypes") Hashtable ht,
			PropertyInfo propertyInfo) {
		// Each element is written as a VariableRetornoSTS element whose fields come from
		// ReturnVariable's own property info.
		propertyInfo.name = "VariableRetornoSTS";
		propertyInfo.type = ReturnVariable.class;
	}

}
