/*
 * Plain holder for the two values that parseBodyDeactivateRequest decodes from a four-hex-digit
 * deactivation body: a body type and a sequence number.
 */
package com.cyvevex.message.client;

public class DeactivationData {

    private int bodyType;       // Always 0
    private int sequenceNumber; //between 01 and 99

    public int getBodyType() {
        return this.bodyType;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
