package com.cyvevex.digipass.sdk.utils.utilities.wbc;

/**
 * A decrypted table blob and the status of reading it (0 on success).
 */
class ParsedData {
    byte[] data;
    int status;
}
