/*
 * Holds a list of StsParameter entries that ksoap2 can serialize. The list is built from the child
 * objects of a SOAP response or from a Properties table, and serialization reads the elements back
 * through getProperty, getPropertyCount and getPropertyInfo.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ParameterList extends Vector<StsParameter> implements KvmSerializable {

	private static final long serialVersionUID = 6327270229696689402L;

	/**
	 * Se construye una lista vacia
	 */
	public ParameterList() {
		super();
	}

	/**
	 * Se construye a partir de un objeto SOAP
	 */
	public ParameterList(SoapObject soapObject) {
		super();
		if (soapObject == null) {
			return;
		}
		if (soapObject != null) {
			int countParam = soapObject.getPropertyCount();
			for (int x = 0; x < countParam; x++) {
				Object dummy = soapObject.getProperty(x);
				// The class must equal SoapObject exactly, so primitive children and subclasses
				// are skipped and the list can be shorter than the property count.
				if (dummy != null && dummy.getClass().equals(SoapObject.class)) {
					SoapObject paramObj = (SoapObject) soapObject
							.getProperty(x);
					this.add(new StsParameter(paramObj));
				}
			}
		}
	}

	/**
	 * Se crea a partir de propiedades (properties)
	 */
	public static ParameterList fromProperties(Properties pdes) {
		ParameterList ret = new ParameterList();
		Enumeration<Object> enumeration = pdes.keys();
		while (enumeration.hasMoreElements()) {
			// Keys must be Strings or this cast fails, and entries are added in the table's key
			// enumeration order, not in insertion order.
			String paramId = (String) enumeration.nextElement();
			String paramValue = pdes.getProperty(paramId);
			ret.add(new StsParameter(paramId, paramValue));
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
		// Every index gets the same name and type, so each entry is written as a ParametroSTS
		// element.
		propertyInfo.name = "ParametroSTS";
		propertyInfo.type = StsParameter.class;
	}

}
