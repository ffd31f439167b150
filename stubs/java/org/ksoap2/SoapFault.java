/*
 * Stand-in for the ksoap2-android library (not served by Maven Central): only the members the
 * token SDK calls. A SOAP 1.1 Fault read from a reply body.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;

    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
