/*
 * Stand-in for the ksoap2-android library (not served by Maven Central): only the members the
 * token SDK calls. Name and type of a KvmSerializable property.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<String> STRING_CLASS = String.class;

    public String name;

    public Object type;
}
