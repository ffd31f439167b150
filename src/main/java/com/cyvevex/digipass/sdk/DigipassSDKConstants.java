package com.cyvevex.digipass.sdk;

/**
 * Shared by the SDK engine classes; the return codes themselves are in DigipassSDKReturnCodes.
 */
public interface DigipassSDKConstants {
}
