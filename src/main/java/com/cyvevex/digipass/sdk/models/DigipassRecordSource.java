package com.cyvevex.digipass.sdk.models;

/**
 * Marks the classes that hold or work on a token record.
 */
public interface DigipassRecordSource {
}
