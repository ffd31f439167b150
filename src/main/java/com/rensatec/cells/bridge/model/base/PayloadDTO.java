package com.rensatec.cells.bridge.model.base;

/**
 * Marker of the payloads the native side posts to the page.
 */
public interface PayloadDTO {
}
