/*
 * Parses a response value of four #-separated fields, in the order origin, refuser, mobile,
 * prefix, into a read-only holder, and can export all but the prefix as Properties.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Properties;

public class KeyMaterial {
    private static final String SEPARATOR = "#";
    private static final int FIELD_COUNT = 4;
    private static final int INDEX_ORIGEN = 0;
    private static final int INDEX_REFUSER = 1;
    private static final int INDEX_MOVIL = 2;
    private static final int INDEX_PREFIX = 3;
    private static final String ORIGEN_KEY = "ORIGEN";
    private static final String REFUSER_KEY = "REFUSER";
    private static final String MOVIL_KEY = "MOVIL";
    private String prefix;
    private String origin;
    private String refuser;
    private String movil;

    public KeyMaterial(String prefix, String origin, String refuser, String movil) {
        this.prefix = prefix;
        this.origin = origin;
        this.refuser = refuser;
        this.movil = movil;
    }

    /**
     * Null or blank input fails with 3143/2, input without # with 3144/1, and any field count
     * other than four with 3144/2; "WEB#U1#600#AB" gives origin WEB, refuser U1, movil 600 and
     * prefix AB.
     */
    public static KeyMaterial parse(String value) throws RegistrationTimeoutException {
        if(value != null && value.trim().length() != 0) {
            if(!value.contains("#")) {
                throw new RegistrationTimeoutException(3144, 1, "Invalid value format");
            } else {
                // String.split drops trailing empty strings, so "WEB#U1#600#" yields three fields
                // and is rejected, while "WEB##600#AB" keeps an empty refuser and is accepted.
                String[] fields = value.split("#");
                if(fields.length != FIELD_COUNT) {
                    throw new RegistrationTimeoutException(3144, 2, "Invalid field number");
                } else {
                    String prefix = fields[INDEX_PREFIX];
                    String movil = fields[INDEX_MOVIL];
                    String origin = fields[INDEX_ORIGEN];
                    String refuser = fields[INDEX_REFUSER];
                    return new KeyMaterial(prefix, origin, refuser, movil);
                }
            }
        } else {
            throw new RegistrationTimeoutException(3143, 2, "Error processing response from STS: empty value");
        }
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getOrigin() {
        return this.origin;
    }

    public String getRefuser() {
        return this.refuser;
    }

    public String getMovil() {
        return this.movil;
    }

    /**
     * Keys are MOVIL, ORIGEN and REFUSER. Properties rejects null values, so an instance built
     * directly with a null field makes this throw NullPointerException.
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        properties.setProperty("MOVIL", this.movil);
        properties.setProperty("ORIGEN", this.origin);
        properties.setProperty("REFUSER", this.refuser);
        return properties;
    }
}
