package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * The token key exception that is released from token produce operations.
 *
 */
public class TokenKeyException extends VinTokenException {

  /**
   * The serial version UID
   */
  private static final long serialVersionUID = 617514743297765534L;

  /** @see VinTokenException#VinTokenException(int) 
 * @param returnCode*/
  public TokenKeyException(int returnCode) {
    // This extends VinTokenException directly, not TokenSdkException. KeyUriRegistrar wraps it
    // into a RegistrationException when TokenFactory throws it.
    super(returnCode);
  }

  /** @see VinTokenException#VinTokenException(int, int, String) 
 * @param appReturnCode
 * @param superReturnCode
 * @param message*/
  public TokenKeyException(int appReturnCode, int superReturnCode, String message) {
    super(appReturnCode, superReturnCode, message);
  }

  /** @see VinTokenException#VinTokenException(int, int, String, Throwable) 
 * @param appReturnCode
 * @param superReturnCode
 * @param message
 * @param cause*/
  public TokenKeyException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
    super(appReturnCode, superReturnCode, message, cause);
  }

  /** @see VinTokenException#VinTokenException(int, String) 
 * @param returnCode
 * @param message*/
  public TokenKeyException(int returnCode, String message) {
    super(returnCode, message);
  }

  /** @see VinTokenException#VinTokenException(int, String, Throwable) 
 * @param returnCode
 * @param message
 * @param cause*/
  public TokenKeyException(int returnCode, String message, Throwable cause) {
    super(returnCode, message, cause);
  }

  /** @see VinTokenException#VinTokenException(int, Throwable) 
 * @param returnCode
 * @param cause*/
  public TokenKeyException(int returnCode, Throwable cause) {
    super(returnCode, cause);
  }

  /** @see VinTokenException#VinTokenException(VinTokenException) 
 * @param ex*/
  public TokenKeyException(VinTokenException ex) {
    super(ex);
  }

}
