/*
 * Turns one message string from the page into a value of type T; each implementation decides the
 * conversion.
 */
package com.rensatec.cells.bridge;

public interface JsMessageDeserializer<T> {

    T deserialize(String message);
}
