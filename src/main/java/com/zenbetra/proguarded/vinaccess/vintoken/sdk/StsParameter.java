package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Represents a VinAccess STS parameters.
 * Implementation of the ksoap serialization interface.
 */
public class StsParameter implements KvmSerializable {

    /** The code. */
    public String code;

    /** The value. */
    public String value;

    /**
     * Instantiates an empty STS parameters.
     */
    public StsParameter() {
    }

    /**
     * Initializes a new instance of this class.
     * @param code The code.
     * @param value The value.
     */
    public StsParameter(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Instantiates a new STS parameter, using a SoapObject.
     *
     * @param so the soap object
     */
    public StsParameter(SoapObject so) {
        // A null SOAP object yields a parameter with both fields null rather than an exception.
        if (so == null)
            return ;
        if (so.hasProperty("codParametroSTS")) {
            Object property = so.getProperty("codParametroSTS");
            // The property may arrive either as a SoapPrimitive or as a plain String; any other
            // type leaves the field null.
            if (property!=null && property.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) property;
                code = j.toString();
            } else if (property !=null && property instanceof String){
                code = (String)property;
            }
        }
        if (so.hasProperty("valorParametroSTS")) {
            Object property = so.getProperty("valorParametroSTS");
            if (property!=null && property.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) property;
                value = j.toString();
            } else if (property !=null && property instanceof String){
                value = (String)property;
            }
        }
    }

    /**
     * From properties.
     *
     * @param props the props
     * @return the sts parameter[]
     */
    public static StsParameter[] fromProperties(Properties props) {
        // Null input gives null, not an empty array; an empty Properties gives a zero-length
        // array.
        if (props==null)
            return null;
        StsParameter[] ret = null;
        if (props!=null) {
            // The array is sized from the property count, so every slot is filled; keys are cast
            // to String and a non-String key throws ClassCastException.
            ret = new StsParameter[props.size()];
            int idx = 0;
            for (Enumeration<Object> e = props.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement();
                String value = props.getProperty(key);
                ret[idx] = new StsParameter(key, value);
                idx++;
            }
        }
        return ret;
    }

    /**
     * From SOAP object.
     *
     * @param so the SoapObject
     * @return the sts parameter[]
     */
    public static StsParameter[] fromSoapObject(SoapObject so) {
        if (so==null)
            return null;
        StsParameter[] ret = null;
        if (so!=null) {
            ret = new StsParameter[so.getPropertyCount()];
            for (int idx = 0; idx < ret.length; idx++) {
                Object o = so.getProperty(idx);
                // Only exact SoapObject children are converted; any other child leaves a null slot
                // in the returned array, so callers must skip nulls.
                if (o!=null && o.getClass().equals(SoapObject.class)) {
                    SoapObject ls = (SoapObject)so.getProperty(idx);
                    ret[idx] = new StsParameter(ls);
                }
            }
        }
        return ret;
    }

    /**
     * Gets the property.
     *
     * @param index the index
     * @return the property
     */
    @Override
    public Object getProperty(int index) {
        // Index 0 is the code and 1 the value, matching the names in getPropertyInfo; the order
        // must stay in step with it.
        switch (index) {
            case 0:
                return code;
            case 1:
                return value;
        }
        return null;
    }

    /**
     * Sets the property.
     *
     * @param index the index
     * @param obj   the obj
     */
    @Override
    public void setProperty(int index, Object obj) {
    }

    /**
     * Gets the property count.
     *
     * @return the property count
     */
    @Override
    public int getPropertyCount() {
        // Two properties are serialised: codParametroSTS and valorParametroSTS.
        return 2;
    }

    /**
     * Gets the property info.
     *
     * @param index the index
     * @param propertyTable  the property table
     * @param info  the property info
     */
    @Override
    public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "codParametroSTS";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "valorParametroSTS";
                break;
        }
    }
}
