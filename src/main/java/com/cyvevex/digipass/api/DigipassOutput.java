/*
 * Holds one API call's result: a response string with its rhc, an info table, or an error code,
 * each set by its own constructor.
 */
package com.cyvevex.digipass.api;

import java.util.Hashtable;

public class DigipassOutput {

    private String dpResponse;
    private String rhc;
    private Hashtable info;
    /**
     * Defaults to 0, so outputs built from a response or an info table count as success in
     * VDS_ApplicationError.
     */
    private int errorCode = 0;

    public DigipassOutput(int errorCode) {
        this.errorCode = errorCode;
    }

    public DigipassOutput(String dpResponse, String rhc) {
        this.dpResponse = dpResponse;
        this.rhc = rhc;
    }

    public DigipassOutput(Hashtable info) {
        this.info = info;
    }

    public Hashtable getInfo() {
        return info;
    }

    public void setInfo(Hashtable info) {
        this.info = info;
    }

    public String getDpResponse() {
        return dpResponse;
    }

    public String getRhc() {
        return rhc;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
