package com.cyvevex.digipass.sdk;

import com.cyvevex.digipass.sdk.models.SecureChannelMessage;
import com.cyvevex.digipass.sdk.obfuscated.CodeGenerator;
import com.cyvevex.digipass.sdk.obfuscated.DigipassActivator;
import com.cyvevex.digipass.sdk.obfuscated.OtpCore;
import com.cyvevex.digipass.sdk.obfuscated.SecureChannelProcessor;
import com.cyvevex.digipass.sdk.responses.ActivationResponse;
import com.cyvevex.digipass.sdk.responses.CryptoResponse;
import com.cyvevex.digipass.sdk.responses.DigipassPropertiesResponse;
import com.cyvevex.digipass.sdk.responses.GenerateDerivationCodeResponse;
import com.cyvevex.digipass.sdk.responses.GenerationResponse;
import com.cyvevex.digipass.sdk.responses.GenericResponse;
import com.cyvevex.digipass.sdk.responses.ManageApplicationResponse;
import com.cyvevex.digipass.sdk.responses.MultiDeviceLicenseActivationResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelDecryptionResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelGenerateResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelParseResponse;
import com.cyvevex.digipass.sdk.responses.ValidationResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

/**
 * Entry point class of the library.<br>
 * All calls to the SDK are performed through a reference to this class.<br>
 * It provides static methods to call all the features of the library.
 */
public final class DigipassSDK {

  /********************************************************
   * Constants
   *******************************************************/

  /// Version of the library
  public static final String VERSION = "4.21.0";

  /********************************************************
   * Activation
   *******************************************************/

  /**
   * Activate the digipass.
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param activationCode Activation code to use for this activation.
   * @param passwordBytes Password to use (as byte[]) with a length of passwordLength.
   * @param passwordLength Length of passwordBytes.
   * @param fingerprint Fingerprint of the device.
   * @param timeValue Time for the activation
   * @return Response to the activation
   */
  public static ActivationResponse activateOfflineWithFingerprintAndBytePassword(
      String serialNumber, String applicationIdentifier, String activationVector, String userId,
      String activationCode, byte[] passwordBytes, int passwordLength, String fingerprint,
      byte[] timeValue) {
    // Argument order for activate: the password bytes and length come first. Next come the key
    // (null here) and its flag (false, so no key). The last flag is false for a standard
    // activation and true for the DP+ variants.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.activate(serialNumber,
        applicationIdentifier, activationVector, userId, activationCode, passwordBytes,
        passwordLength, null, false, false, fingerprint, timeValue);
  }

  /**
   * Activate the digipass.
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param activationCode Activation code to use for this activation.
   * @param password Password to use.
   * @param fingerprint Fingerprint of the device.
   * @param timeValue Time for the activation
   * @return Response to the activation
   */
  public static ActivationResponse activateOfflineWithFingerprint(String serialNumber,
      String applicationIdentifier, String activationVector, String userId, String activationCode,
      String password, String fingerprint, byte[] timeValue) {
    // The String is turned into a temporary byte copy so it can be wiped after the call. The
    // length passed on is the String's char count, or 0 when the password is null.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    ActivationResponse result =
        activateOfflineWithFingerprintAndBytePassword(serialNumber, applicationIdentifier,
            activationVector, userId, activationCode, passwordBytes,
            password == null ? 0 : password.length(), fingerprint, timeValue);
    // This wipes the temporary copy made above once the activation has returned. The caller's
    // String is left as it is.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Activate the digipass.
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param activationCode Activation code to use for this activation.
   * @param password Password to use.
   * @param timeValue Time for the activation
   * @return Response to the activation
   */
  public static ActivationResponse activateOffline(String serialNumber,
      String applicationIdentifier, String activationVector, String userId, String activationCode,
      String password, byte[] timeValue) {
    // A null fingerprint selects activation without a device fingerprint. Password handling
    // happens in the delegate.
    return activateOfflineWithFingerprint(serialNumber, applicationIdentifier, activationVector,
        userId, activationCode, password, null, timeValue);
  }

  /**
   * Activate the digipass.
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param passwordBytes Password to use (as byte[]) with a length of passwordLength.
   * @param passwordLength Length of passwordBytes.
   * @param fingerprint Fingerprint of the device.
   * @param timeValue Time value.
   * @return Response to the activation
   */
  public static ActivationResponse activateOnlineWithFingerprintAndBytePassword(String serialNumber,
      String applicationIdentifier, String activationVector, String userId,
      byte[] passwordBytes, int passwordLength, String fingerprint,
      byte[] timeValue) {
    // The argument layout matches activate, but there is no activation code. The null key with a
    // false flag means the password is used. The second flag is false, so this is not DP+.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.activateFromCode(serialNumber,
        applicationIdentifier, activationVector, userId, passwordBytes,
        passwordLength, null, false, false, fingerprint, timeValue);
  }

  /**
   * Activate the digipass.
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param password Password to use.
   * @param fingerprint Fingerprint of the device.
   * @param timeValue Time value.
   * @return Response to the activation
   */
  public static ActivationResponse activateOnlineWithFingerprint(String serialNumber,
      String applicationIdentifier, String activationVector, String userId,
      String password, String fingerprint, byte[] timeValue) {
    // A temporary byte copy is made so the password can be wiped after use. A null password is
    // passed as null with length 0.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    ActivationResponse result = activateOnlineWithFingerprintAndBytePassword(serialNumber,
        applicationIdentifier, activationVector, userId, passwordBytes,
        password == null ? 0 : password.length(), fingerprint, timeValue);
    // The byte copy made above is wiped. The caller's String is left as it is.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Activate the digipass.
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param password Password to use.
   * @param timeValue Time value.
   * @return Response to the activation
   */
  public static ActivationResponse activateOnline(String serialNumber,
      String applicationIdentifier, String activationVector, String userId,
      String password, byte[] timeValue) {
    // A null fingerprint means no device binding is requested.
    return activateOnlineWithFingerprint(serialNumber, applicationIdentifier, activationVector,
        userId, password, null, timeValue);
  }

  /********************************************************
   * Generation
   *******************************************************/

  /**
   * Generate a response (compact mode).
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param passwordBytes Password (as byte[]) to check the given password against the one of the Digipass.
   * @param passwordLength Length of passwordBytes.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushChallenge Data to authenticate (String).
   * @return A response to the PUSH authentication (GenerationResponse).
   */
  public static GenerationResponse generateResponseOnlyWithBytePassword(byte[] deviceKey,
      byte[] sharedKey, byte[] passwordBytes, int passwordLength, long counter, int nb_digit,
      String pushChallenge) {
    // generate takes its options as value/flag pairs. Here they are: key null/false, challenge
    // null/false, fields null/false, then the challenge text as data. Next come esData null/false
    // and score 0/false. A false flag means the value beside it is not used.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, passwordBytes, passwordLength, null, false, null, false, null, false,
        pushChallenge, null, false, (byte) 0, false);
  }

  /**
   * Generate a response (compact mode).
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushChallenge Data to authenticate.
   * @return A response to the PUSH authentication.
   */
  public static GenerationResponse generateResponseOnly(byte[] deviceKey, byte[] sharedKey,
      String password, long counter, int nb_digit, String pushChallenge) {

    // The password is copied to bytes so the copy can be zeroed afterwards. A null password
    // becomes null with length 0.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    GenerationResponse result = generateResponseOnlyWithBytePassword(deviceKey, sharedKey,
        passwordBytes, password == null ? 0 : password.length(), counter, nb_digit, pushChallenge);
    // The temporary copy is wiped after generation. This method owns that copy. In the
    // byte-password variant the array belongs to the caller and is not wiped.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate a response (advance mode).
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param pushChallenge Challenge to authenticate.
   * @param passwordBytes Password (as byte[]) to check the given password against the one of the Digipass.
   * @param passwordLength Length of passwordBytes.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushData Additional data (String).
   * @return A response to the PUSH request.
   */
  public static GenerationResponse generateResponseFromChallengeWithBytePassword(byte[] deviceKey,
      byte[] sharedKey, String pushChallenge, byte[] passwordBytes, int passwordLength,
      long counter, int nb_digit, String pushData) {
    // This differs from compact mode only in that the challenge is set with its flag true. The
    // password is used, since the key is null and its flag false.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, passwordBytes, passwordLength, null, false, pushChallenge, true, null, false,
        pushData, null, false, (byte) 0, false);
  }

  /**
   * Generate a response (advance mode).
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param pushChallenge Challenge to authenticate.
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushData Additional data (String).
   * @return A response to the PUSH request.
   */
  public static GenerationResponse generateResponseFromChallenge(byte[] deviceKey,
      byte[] sharedKey, String pushChallenge, String password, long counter, int nb_digit,
      String pushData) {
    // The temporary byte copy of the password is wiped after the call returns.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    GenerationResponse result = generateResponseFromChallengeWithBytePassword(deviceKey, sharedKey,
        pushChallenge, passwordBytes, password == null ? 0 : password.length(), counter, nb_digit,
        pushData);
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate a signature.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param fields List of fields to sign (String[]).
   * @param passwordBytes Password (as byte[]) to check the given password against the one of the Digipass.
   * @param passwordLength Length of passwordBytes.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushData Additional data (String).
   * @return A response (signature) to the PUSH request.
   */
  public static GenerationResponse generateSignatureWithBytePassword(byte[] deviceKey,
      byte[] sharedKey, String[] fields, byte[] passwordBytes, int passwordLength, long counter,
      int nb_digit, String pushData) {
    // Fields are signed when their flag is true. Challenge, key, ES data and score are all
    // switched off here.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, passwordBytes, passwordLength, null, false, null, false, fields, true, pushData,
        null, false, (byte) 0, false);
  }

  /**
   * Generate a signature.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param fields List of fields to sign (String[]).
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushData Additional data (String).
   * @return A response to the PUSH request.
   */
  public static GenerationResponse generateSignature(byte[] deviceKey, byte[] sharedKey,
      String[] fields, String password, long counter, int nb_digit, String pushData) {

    // A byte copy of the password is made. It is wiped after signing.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    GenerationResponse result = generateSignatureWithBytePassword(deviceKey, sharedKey, fields,
        passwordBytes, password == null ? 0 : password.length(), counter, nb_digit, pushData);
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /********************************************************
   * Checking passwords
   *******************************************************/

  /**
   * Check if the given password is weak or not.
   *
   * @param passwordBytes Password to check (as byte[]).
   * @param passwordLength Length of password.
   * @return true if the password is weak, false otherwise.
   */
  public static boolean isBytePasswordWeak(byte[] passwordBytes, int passwordLength) {
    // This is a pure delegation. It returns the utility verdict for the given bytes and length
    // unchanged.
    return UtilitiesSDK.isBytePasswordWeak(passwordBytes, passwordLength);
  }

  /**
   * Check if the given password is weak or not.
   *
   * @param password Password to check
   * @return true if the password is weak, false otherwise.
   */
  public static boolean isPasswordWeak(String password) {
    // The String variant delegates directly. No temporary byte copy is made here, so nothing is
    // wiped in this method.
    return UtilitiesSDK.isPasswordWeak(password);
  }

  /********************************************************
   * Validation
   *******************************************************/

  /**
   * Validate the password (to know if the password is correct).
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param passwordBytes Password (as byte[]) to check.
   * @param passwordLength Length of passwordBytes.
   * @param fingerprint Fingerprint of the device.
   * @return The response to the validation.
   */
  public static ValidationResponse validateBytePasswordWithFingerprint(byte[] deviceKey,
      byte[] sharedKey, byte[] passwordBytes, int passwordLength, String fingerprint) {
    // The fingerprint may be null, which is what validatePassword passes.
    return com.cyvevex.digipass.sdk.obfuscated.OtpCore.validateOtp(deviceKey, sharedKey,
        passwordBytes, passwordLength, fingerprint);
  }

  /**
   * Validate the password (to know if the password is correct).
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param password Password to check.
   * @param fingerprint Fingerprint of the device.
   * @return The response to the validation.
   */
  public static ValidationResponse validatePasswordWithFingerprint(byte[] deviceKey,
      byte[] sharedKey, String password, String fingerprint) {
    // The temporary byte copy is checked and then wiped before the result is returned.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    ValidationResponse result = validateBytePasswordWithFingerprint(deviceKey, sharedKey,
        passwordBytes, password == null ? 0 : password.length(), fingerprint);
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Validate the password (to know if the password is correct).
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param password Password to check.
   * @return The response to the validation.
   */
  public static ValidationResponse validatePassword(byte[] deviceKey, byte[] sharedKey,
      String password) {
    // A null fingerprint validates without device binding.
    return validatePasswordWithFingerprint(deviceKey, sharedKey, password, null);
  }

  /********************************************************
   * Password management
   *******************************************************/

  /**
   * Modify the password of the Digipass.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param oldPassword Old password of the Digipass.
   * @param oldPasswordLength Length of the old password.
   * @param newPassword New password to apply.
   * @param newPasswordLength Length of the new password.
   * @param fingerprint Fingerprint of the device.
   * @return The response to the password change.
   */
  public static GenericResponse changeBytePasswordWithFingerprint(byte[] deviceKey, byte[] sharedKey,
      byte[] oldPassword, int oldPasswordLength, byte[] newPassword, int newPasswordLength,
      String fingerprint) {
    // The old password is checked before the update, judging by the method name
    // updatePasswordChecked. The key-based change below uses updatePassword instead.
    return com.cyvevex.digipass.sdk.obfuscated.OtpCore.updatePasswordChecked(deviceKey, sharedKey,
        oldPassword, oldPasswordLength, newPassword, newPasswordLength, fingerprint);
  }

  /**
   * Modify the password of the Digipass.
   *
   * @param deviceKey Key of the device.
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param oldPassword Old password of the Digipass (String).
   * @param newPassword New password to apply (String).
   * @param fingerprint Fingerprint of the device.
   * @return The response to the password change.
   */
  public static GenericResponse changePasswordWithFingerprint(byte[] deviceKey, byte[] sharedKey,
      String oldPassword, String newPassword, String fingerprint) {

    // Each password gets its own temporary copy and length. A null password maps to null with
    // length 0.
    byte[] oldPasswordBytes = oldPassword == null ? null : oldPassword.getBytes();
    int oldPasswordLength = oldPassword == null ? 0 : oldPassword.length();
    byte[] newPasswordBytes = newPassword == null ? null : newPassword.getBytes();
    int newPasswordLength = newPassword == null ? 0 : newPassword.length();
    GenericResponse result = changeBytePasswordWithFingerprint(deviceKey, sharedKey,
        oldPasswordBytes, oldPasswordLength, newPasswordBytes, newPasswordLength, fingerprint);
    // Both copies are wiped after the call, whatever the result.
    UtilitiesSDK.resetBytesArray(oldPasswordBytes);
    UtilitiesSDK.resetBytesArray(newPasswordBytes);
    return result;
  }

  /**
   * Modify the password of the Digipass.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param oldPassword Old password of the Digipass.
   * @param newPassword New password to apply.
   * @return The response to the password change.
   */
  public static GenericResponse changePassword(byte[] deviceKey, byte[] sharedKey,
      String oldPassword, String newPassword) {
    // A null fingerprint changes the password without device binding.
    return changePasswordWithFingerprint(deviceKey, sharedKey, oldPassword, newPassword, null);
  }

  /********************************************************
   * Encryption Key
   *******************************************************/

  /**
   * Activate the Digipass.
   *
   * @param serialNumber Serial number of the Digipass.
   * @param applicationIdentifier Application identifier (String).
   * @param activationVector Activation vector (String).
   * @param userId User id (String).
   * @param code Activation code (String).
   * @param activationPassword Encryption key to use.
   * @param timeValue Time value.
   * @return The response to the activation.
   */
  public static ActivationResponse activateOfflineWithKey(String serialNumber,
      String applicationIdentifier, String activationVector, String userId, String code,
      byte[] activationPassword, byte[] timeValue) {
    // Key-based activation passes no password (null, 0) and sets the key flag to true. The DP+
    // flag stays false.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.activate(serialNumber,
        applicationIdentifier, activationVector, userId, code, null, 0, activationPassword, true,
        false, null, timeValue);
  }

  /**
   * Activate the Digipass.
   *
   * @param serialNumber Serial number of the Digipass.
   * @param applicationIdentifier Application identifier (String).
   * @param activationVector Activation vector (String).
   * @param userId User id (String).
   * @param activationPassword Encryption key to use.
   * @param timeValue Time value.
   * @return The response to the activation.
   */
  public static ActivationResponse activateOnlineWithKey(String serialNumber,
      String applicationIdentifier, String activationVector, String userId,
      byte[] activationPassword, byte[] timeValue) {
    // This is the online counterpart of the key activation. There is no activation code, the key
    // flag is true and the DP+ flag is false.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.activateFromCode(serialNumber,
        applicationIdentifier, activationVector, userId, null, 0, activationPassword, true,
        false, null, timeValue);
  }

  /**
   * Generate a response (compact mode).
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param encryptionKey Encryption key of the Digipass (byte[]).
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response.
   * @param pushCharenge Data to authenticate.
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateResponseOnlyWithKey(byte[] deviceKey, byte[] sharedKey,
      byte[] encryptionKey, long counter, int nb_digit, String pushCharenge) {

    // The encryption key replaces the password: the password is null with length 0, and the key is
    // given with flag true. Nothing is wiped here because the caller owns the key array.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, null, 0, encryptionKey, true, null, false, null, false, pushCharenge, null, false,
        (byte) 0, false);
  }

  /**
   * Generate a response (advance mode).
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param pushCharenge Challenge to authenticate.
   * @param encryptionKey Encryption key of the Digipass (byte[]).
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response.
   * @param pushData Additional data.
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateResponseFromChallengeWithKey(byte[] deviceKey,
      byte[] sharedKey, String pushCharenge, byte[] encryptionKey, long counter, int nb_digit,
      String pushData) {
    // This is advance mode with a key. Both the key and challenge flags are true.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, null, 0, encryptionKey, true, pushCharenge, true, null, false, pushData, null,
        false, (byte) 0, false);
  }

  /**
   * Generate a signature.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param fields List of fields to sign.
   * @param encryptionKey Encryption key of the Digipass (byte[]).
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response.
   * @param pushData Additional data.
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateSignatureWithKey(byte[] deviceKey, byte[] sharedKey,
      String[] fields, byte[] encryptionKey, long counter, int nb_digit, String pushData) {
    // This is a key-based signature. The key and fields flags are both true.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, null, 0, encryptionKey, true, null, false, fields, true, pushData, null, false,
        (byte) 0, false);
  }

  /**
   * Change the encryption key of the Digipass.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param oldEncryptionKey Old encryption key of the Digipass.
   * @param newEncryptionKey New encryption key of the Digipass.
   * @return The response to the encryption key change.
   */
  public static GenericResponse changeEncryptionKey(byte[] deviceKey, byte[] sharedKey,
      byte[] oldEncryptionKey, byte[] newEncryptionKey) {
    // Unlike changeBytePasswordWithFingerprint, no fingerprint or length arguments are passed,
    // only the old and new key arrays.
    return com.cyvevex.digipass.sdk.obfuscated.OtpCore.updatePassword(deviceKey, sharedKey,
        oldEncryptionKey, newEncryptionKey);
  }

  /********************************************************
   * ES generation
   *******************************************************/

  /**
   * Generate a response (compact mode), ES variant.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param esData ES specific data (String).
   * @param pushChallenge Data to authenticate.
   * @return A response to the PUSH authentication.
   */
  public static GenerationResponse generateResponseOnlyES(byte[] deviceKey, byte[] sharedKey,
      String password, long counter, int nb_digit, String esData, String pushChallenge) {
    // The ES variants call generate directly instead of going through a byte-password method. For
    // that reason the copy and the wipe are done in this method.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    // Here esData is passed with its flag true. This is the only difference from
    // generateResponseOnly.
    GenerationResponse result = com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(
        deviceKey, sharedKey, counter, nb_digit, passwordBytes,
        password == null ? 0 : password.length(), null, false, null, false, null, false,
        pushChallenge, esData, true, (byte) 0, false);
    // The temporary password copy is wiped after generation.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate a response (advance mode), ES variant.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param pushChallenge Challenge to authenticate.
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param esData ES specific data (String).
   * @param pushData Additional data (String).
   * @return A response to the PUSH request.
   */
  public static GenerationResponse generateResponseFromChallengeES(byte[] deviceKey,
      byte[] sharedKey, String pushChallenge, String password, long counter, int nb_digit,
      String esData, String pushData) {
    byte[] passwordBytes = password == null ? null : password.getBytes();
    // This is advance mode with ES data: the challenge flag and the ES flag are both true.
    GenerationResponse result = com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(
        deviceKey, sharedKey, counter, nb_digit, passwordBytes,
        password == null ? 0 : password.length(), null, false, pushChallenge, true, null, false,
        pushData, esData, true, (byte) 0, false);
    // The temporary password copy is wiped.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate a signature, ES variant.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param fields List of fields to sign (String[]).
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param esData ES specific data (String).
   * @param pushData Additional data (String).
   * @return A response (signature) to the PUSH request.
   */
  public static GenerationResponse generateSignatureES(byte[] deviceKey, byte[] sharedKey,
      String[] fields, String password, long counter, int nb_digit, String esData,
      String pushData) {
    byte[] passwordBytes = password == null ? null : password.getBytes();
    // This is a signature with ES data: the fields flag and the ES flag are both true.
    GenerationResponse result = com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(
        deviceKey, sharedKey, counter, nb_digit, passwordBytes,
        password == null ? 0 : password.length(), null, false, null, false, fields, true,
        pushData, esData, true, (byte) 0, false);
    // The temporary password copy is wiped.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate a response (compact mode), ES variant.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param encryptionKey Encryption key of the Digipass (byte[]).
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param esData ES specific data (String).
   * @param pushChallenge Data to authenticate.
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateResponseOnlyESWithKey(byte[] deviceKey,
      byte[] sharedKey, byte[] encryptionKey, long counter, int nb_digit, String esData,
      String pushChallenge) {
    // This is key-based and includes ES data. No password copy exists, so there is nothing to
    // wipe.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, null, 0, encryptionKey, true, null, false, null, false, pushChallenge, esData,
        true, (byte) 0, false);
  }

  /**
   * Generate a response (advance mode), ES variant.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param pushChallenge Challenge to authenticate.
   * @param encryptionKey Encryption key of the Digipass (byte[]).
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param esData ES specific data (String).
   * @param pushData Additional data.
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateResponseFromChallengeESWithKey(byte[] deviceKey,
      byte[] sharedKey, String pushChallenge, byte[] encryptionKey, long counter, int nb_digit,
      String esData, String pushData) {
    // This is key-based advance mode with ES data: the key, challenge and ES flags are all true.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, null, 0, encryptionKey, true, pushChallenge, true, null, false, pushData, esData,
        true, (byte) 0, false);
  }

  /**
   * Generate a signature, ES variant.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param fields List of fields to sign.
   * @param encryptionKey Encryption key of the Digipass (byte[]).
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param esData ES specific data (String).
   * @param pushData Additional data.
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateSignatureESWithKey(byte[] deviceKey, byte[] sharedKey,
      String[] fields, byte[] encryptionKey, long counter, int nb_digit, String esData,
      String pushData) {
    // This is a key-based signature with ES data: the key, fields and ES flags are all true.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, null, 0, encryptionKey, true, null, false, fields, true, pushData, esData, true,
        (byte) 0, false);
  }

  /********************************************************
   * DP+ activation
   *******************************************************/

  /**
   * Activate the digipass (DP+).
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param activationCode Activation code to use for this activation.
   * @param password Password to use.
   * @param fingerprint Fingerprint of the device.
   * @param timeValue Time for the activation
   * @return Response to the activation
   */
  public static ActivationResponse activateOfflineDPPlusWithFingerprint(String serialNumber,
      String applicationIdentifier, String activationVector, String userId, String activationCode,
      String password, String fingerprint, byte[] timeValue) {
    // DP+ activation builds and wipes its own byte copy, because it calls activate directly.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    // The last boolean is true here. That flag is the only thing separating DP+ from
    // activateOfflineWithFingerprint.
    ActivationResponse result = com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.activate(
        serialNumber, applicationIdentifier, activationVector, userId, activationCode,
        passwordBytes, password == null ? 0 : password.length(), null, false, true, fingerprint,
        timeValue);
    // The temporary password copy is wiped.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Activate the digipass (DP+).
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param activationCode Activation code to use for this activation.
   * @param activationPassword Encryption key to use.
   * @param timeValue Time for the activation
   * @return Response to the activation
   */
  public static ActivationResponse activateOfflineDPPlusWithKey(String serialNumber,
      String applicationIdentifier, String activationVector, String userId, String activationCode,
      byte[] activationPassword, byte[] timeValue) {
    // Both flags are true: the key is used and this is DP+.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.activate(serialNumber,
        applicationIdentifier, activationVector, userId, activationCode, null, 0,
        activationPassword, true, true, null, timeValue);
  }

  /**
   * Activate the digipass (DP+).
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param password Password to use.
   * @param fingerprint Fingerprint of the device.
   * @param timeValue Time value.
   * @return Response to the activation
   */
  public static ActivationResponse activateOnlineDPPlusWithFingerprint(String serialNumber,
      String applicationIdentifier, String activationVector, String userId, String password,
      String fingerprint, byte[] timeValue) {
    byte[] passwordBytes = password == null ? null : password.getBytes();
    // This is online DP+ with a password: the key flag is false and the DP+ flag is true.
    ActivationResponse result =
        com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.activateFromCode(serialNumber,
            applicationIdentifier, activationVector, userId, passwordBytes,
            password == null ? 0 : password.length(), null, false, true, fingerprint, timeValue);
    // The temporary password copy is wiped.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Activate the digipass (DP+).
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param password Password to use.
   * @param timeValue Time value.
   * @return Response to the activation
   */
  public static ActivationResponse activateOnlineDPPlus(String serialNumber,
      String applicationIdentifier, String activationVector, String userId, String password,
      byte[] timeValue) {
    // A null fingerprint means no device binding is requested.
    return activateOnlineDPPlusWithFingerprint(serialNumber, applicationIdentifier,
        activationVector, userId, password, null, timeValue);
  }

  /**
   * Activate the digipass (DP+).
   *
   * @param serialNumber Serial number of the digipass.
   * @param applicationIdentifier Application identifier of the activated digipass.
   * @param activationVector Activation vector used during the activation.
   * @param userId User id.
   * @param activationPassword Encryption key to use.
   * @param timeValue Time value.
   * @return Response to the activation
   */
  public static ActivationResponse activateOnlineDPPlusWithKey(String serialNumber,
      String applicationIdentifier, String activationVector, String userId,
      byte[] activationPassword, byte[] timeValue) {
    // This is online DP+ with a key. Both flags are true.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.activateFromCode(serialNumber,
        applicationIdentifier, activationVector, userId, null, 0, activationPassword, true, true,
        null, timeValue);
  }

  /***********************************
   *
   * Generate the derivation code of the service
   *
   ***********************************/

  /**
   * Generate the derivation code of the service.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param passwordBytes Password (as byte[]) to check the given password against the one of the Digipass.
   * @param passwordLength Length of passwordBytes.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param applicationIdentifier Identification of the application inside the DP (String).
   * @param message Message to use during the generation (String).
   * @return A response containing the derivation code (GenerateDerivationCodeResponse).
   */
  public static GenerateDerivationCodeResponse generateDerivationCodeWithBytePassword(byte[] deviceKey,
      byte[] sharedKey, byte[] passwordBytes, int passwordLength, long counter, int nb_digit,
      String applicationIdentifier, String message) {
    // The argument order differs from the public signature: message comes before
    // applicationIdentifier in the delegated call.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generateDerivationCode(deviceKey,
        sharedKey, counter, nb_digit, passwordBytes, passwordLength, null, false, message,
        applicationIdentifier);
  }

  /**
   * Generate the derivation code of the service.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param applicationIdentifier Identification of the application inside the DP (String).
   * @param message Message to use during the generation (String).
   * @return A response containing the derivation code.
   */
  public static GenerateDerivationCodeResponse generateDerivationCode(byte[] deviceKey,
      byte[] sharedKey, String password, long counter, int nb_digit, String applicationIdentifier,
      String message) {
    // The temporary copy is wiped after the derivation code has been produced.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    GenerateDerivationCodeResponse result = generateDerivationCodeWithBytePassword(deviceKey,
        sharedKey, passwordBytes, password == null ? 0 : password.length(), counter, nb_digit,
        applicationIdentifier, message);
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate the derivation code of the service.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param encryptionKey Encryption key of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param applicationIdentifier Identification of the application inside the DP (String).
   * @param message Message to use during the generation (String).
   * @return A response containing the derivation code.
   */
  public static GenerateDerivationCodeResponse generateDerivationCodeWithKey(byte[] deviceKey,
      byte[] sharedKey, byte[] encryptionKey, long counter, int nb_digit,
      String applicationIdentifier, String message) {
    // The key replaces the password here, with the password null and length 0.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generateDerivationCode(deviceKey,
        sharedKey, counter, nb_digit, null, 0, encryptionKey, true, message,
        applicationIdentifier);
  }

  /********************************************************
   * Utility methods
   *******************************************************/

  /**
   * Get the properties of the digipass.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @return Digipass properties.
   */
  public static DigipassPropertiesResponse getDigipassProperties(byte[] deviceKey, byte[] sharedKey) {
    // The properties come either from the key pair or from an XFAD string. Passing null for the
    // unused source selects the other one.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.getDeviceProperties(deviceKey,
        sharedKey, null);
  }

  /**
   * Get the properties of the digipass using an XFAD file.
   *
   * @param xfad XFAD file information (String).
   * @return Digipass properties.
   */
  public static DigipassPropertiesResponse getDigipassPropertiesFromXFAD(String xfad) {
    // Both keys are null, so only the XFAD content is used.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.getDeviceProperties(null, null, xfad);
  }

  /**
   * Get the message for a given return code.
   *
   * @param returnCode Return code.
   * @return Message for the return code.
   */
  public static String getMessageForReturnCode(int returnCode) {
    // Any int can be passed. The text for it is supplied by the delegate.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.getErrorMessage(returnCode);
  }

  /**
   * Compute the time shift.
   *
   * @param serverTime Server time to compare.
   * @return The time shift with the server.
   */
  public static long computeClientServerTimeShiftFromServerTime(long serverTime) {
    // This passes the server time through to the delegate unchanged and returns its result as the
    // shift.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.secondsRemaining(serverTime);
  }

  /********************************************************
   * Multi-device
   *******************************************************/

  /**
   * Lock private ctor.
   */
  private DigipassSDK() {}

  /**
   * Parse the secure channel message.
   *
   * @param json Secure channel message to parse, in JSON format (String).
   * @return The parsed secure channel message.
   */
  public static SecureChannelParseResponse parseSecureChannelMessage(String json) {
    // The JSON is parsed into a message object. The object goes to the activation, decryption and
    // signing methods below.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.parseSecureChannelMessage(json);
  }

  /**
   * Activate a multi-device license application.
   *
   * @param secureChannelMessage Secure channel message to use to activate a multi-device license application (SecureChannelMessage).
   * @param secret Secret to use to activate a multi-device license application (String).
   * @param deviceType Type of device (String).
   * @param keySize Size of the encryption key (byte).
   * @param timeValue Time value (long).
   * @return An object containing all information required to use a multi-device managed digipass (MultiDeviceLicenseActivationResponse).
   */
  public static MultiDeviceLicenseActivationResponse multiDeviceActivateLicense(
      SecureChannelMessage secureChannelMessage, String secret, String deviceType, byte keySize,
      long timeValue) {
    // keySize and timeValue are forwarded unchanged.
    return SecureChannelProcessor.activateMultiDeviceLicense(secureChannelMessage, secret, deviceType, keySize, timeValue);
  }

  /**
   * Activate a multi-device managed digipass.
   *
   * @param deviceinfo Device information (byte[]).
   * @param applicationIdentifier Identification of the application inside the DP (byte[]).
   * @param secureChannelMessage Secure channel message to use to activate a new instance (SecureChannelMessage).
   * @param passwordBytes Password (as byte[]) to use to activate the activation request.
   * @param passwordLength Length of password.
   * @param timeValue Time value of the activation request.
   * @return The response to the activation request.
   */
  public static ActivationResponse multiDeviceActivateInstanceWithBytePassword(byte[] deviceinfo,
      byte[] applicationIdentifier, SecureChannelMessage secureChannelMessage, byte[] passwordBytes,
      int passwordLength, String timeValue) {
    // The password is used here, because the key is null and its flag false.
    return SecureChannelProcessor.activate(deviceinfo, applicationIdentifier,
        secureChannelMessage, passwordBytes, passwordLength, null, false, timeValue);
  }

  /**
   * Activate a multi-device managed digipass.
   *
   * @param deviceinfo Device information (byte[]).
   * @param applicationinfo Application information (byte[]).
   * @param secureChannelMessage Secure channel message to use to activate a new instance (SecureChannelMessage).
   * @param password Password to use to activate the activation request (String).
   * @param timeValue Time value of the activation request.
   * @return The response to the activation request.
   */
  public static ActivationResponse multiDeviceActivateInstance(byte[] deviceinfo,
      byte[] applicationinfo, SecureChannelMessage secureChannelMessage, String password,
      String timeValue) {
    // A temporary copy is made for the password. A null password becomes null with length 0.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    ActivationResponse result = multiDeviceActivateInstanceWithBytePassword(deviceinfo,
        applicationinfo, secureChannelMessage, passwordBytes, password == null ? 0 : password.length(),
        timeValue);
    // The temporary copy is wiped once the activation has returned.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Activate a multi-device managed digipass.
   *
   * @param applicationinfo Application information.
   * @param deviceinfo Device information.
   * @param secureChannelMessage Secure channel message to use to activate a new instance.
   * @param key Key to use to activate the activation request.
   * @param timeValue Time value of the activation request.
   * @return The response to the activation request.
   */
  public static ActivationResponse multiDeviceActivateInstanceWithKey(byte[] applicationinfo,
      byte[] deviceinfo, SecureChannelMessage secureChannelMessage, byte[] key, String timeValue) {
    // The key is used here: the password is null with length 0 and the key flag is true. The first
    // two arrays are passed in the order this method declares them.
    return SecureChannelProcessor.activate(applicationinfo, deviceinfo, secureChannelMessage, null,
        0, key, true, timeValue);
  }

  /**
   * Decrypt data in a secure channel message.
   *
   * @param applicationIdentifier Identification of the application inside the DP (byte[]).
   * @param deviceinfo Device information (byte[]).
   * @param secureChannelMessage Secure channel message to use to decrypt the content of the secure channel message (SecureChannelMessage).
   * @param timeValue Time value of the operation.
   * @return A response containing the decrypted data or an error code.
   */
  public static SecureChannelDecryptionResponse decryptSecureChannelMessageBody(byte[] applicationIdentifier,
      byte[] deviceinfo, SecureChannelMessage secureChannelMessage, String timeValue) {
    // The time value is passed as a String here, not as the byte[] used by the non-channel
    // activations.
    return SecureChannelProcessor.decryptSecureChannelMessage(applicationIdentifier, deviceinfo,
        secureChannelMessage, timeValue);
  }

  /**
   * Generate a signature from a secure channel message.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param secureChannelMessage Secure channel message from which to generate the signature.
   * @param passwordBytes Password (as byte[]) to check the given password against the one of the Digipass.
   * @param passwordLength Length of passwordBytes.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param timeValue Time value (String).
   * @return A response (signature) or an error code.
   */
  public static GenerationResponse generateSignatureFromSecureChannelMessageWithBytePassword(
      byte[] deviceKey, byte[] sharedKey, SecureChannelMessage secureChannelMessage, byte[] passwordBytes,
      int passwordLength, long counter, int nb_digit, String timeValue) {
    // The score is disabled here: the value is 0 and its flag false.
    return SecureChannelProcessor.generateCode(deviceKey, sharedKey, secureChannelMessage, passwordBytes,
        passwordLength, null, false, counter, nb_digit, timeValue, (byte) 0, false);
  }

  /**
   * Generate a signature from a secure channel message.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param secureChannelMessage Secure channel message from which to generate the signature.
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param timeValue Time value (String).
   * @return A response (signature) or an error code.
   */
  public static GenerationResponse generateSignatureFromSecureChannelMessage(byte[] deviceKey,
      byte[] sharedKey, SecureChannelMessage secureChannelMessage, String password, long counter,
      int nb_digit, String timeValue) {

    // A temporary password copy is made for the secure channel signature.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    GenerationResponse result = generateSignatureFromSecureChannelMessageWithBytePassword(deviceKey,
        sharedKey, secureChannelMessage, passwordBytes, password == null ? 0 : password.length(),
        counter, nb_digit, timeValue);
    // The temporary copy is wiped after signing.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate a signature from a secure channel message.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param secureChannelMessage Secure channel message from which to generate the signature.
   * @param encryptionKey Encryption key of the Digipass (byte[]).
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param timeValue Time value (String).
   * @return A response (signature) or an error code.
   */
  public static GenerationResponse generateSignatureFromSecureChannelMessageWithKey(byte[] deviceKey,
      byte[] sharedKey, SecureChannelMessage secureChannelMessage, byte[] encryptionKey, long counter,
      int nb_digit, String timeValue) {
    // The key is used with its flag true. The score is off.
    return SecureChannelProcessor.generateCode(deviceKey, sharedKey, secureChannelMessage, null, 0,
        encryptionKey, true, counter, nb_digit, timeValue, (byte) 0, false);
  }

  /**
   * Generate a secure channel message.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param applicationinfo Message to send to the other device (String).
   * @param keyLength Length of the key (byte).
   * @param applicationIdentifier Identification of the application inside the DP (String).
   * @return The secure channel message.
   */
  public static SecureChannelGenerateResponse generateSecureChannelInformationMessage(byte[] deviceKey,
      byte[] sharedKey, String applicationinfo, byte keyLength, String applicationIdentifier) {
    // keyLength is forwarded as a byte, so values above 127 wrap to negative.
    return SecureChannelProcessor.buildSecureChannelMessage(deviceKey, sharedKey, applicationinfo,
        keyLength, applicationIdentifier);
  }

  /**
   * Generate a response (light mode) with score.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param passwordBytes Password to check the given password against the one of the Digipass (as byte[]).
   * @param passwordLength Length of passwordBytes.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushCharenge Data to authenticate (String).
   * @param score Score to use (byte).
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateResponseOnlyWithScoreAndBytePassword(byte[] deviceKey,
      byte[] sharedKey, byte[] passwordBytes, int passwordLength, long counter, int nb_digit,
      String pushCharenge, byte score) {

    // The score is passed with its flag true. The call is otherwise the same as
    // generateResponseOnlyWithBytePassword.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, passwordBytes, passwordLength, null, false, null, false, null, false, pushCharenge,
        null, false, score, true);
  }

  /**
   * Generate a response (light mode) with score.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushCharenge Data to authenticate (String).
   * @param score Score to use (byte).
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateResponseOnlyWithScore(byte[] deviceKey, byte[] sharedKey,
      String password, long counter, int nb_digit, String pushCharenge, byte score) {
    // A temporary password copy is made for the scored compact response.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    GenerationResponse result = generateResponseOnlyWithScoreAndBytePassword(deviceKey, sharedKey,
        passwordBytes, password == null ? 0 : password.length(), counter, nb_digit, pushCharenge,
        score);
    // The temporary copy is wiped.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate a response (advance mode) with score.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param pushCharenge Challenge to authenticate (String).
   * @param passwordBytes Password to check the given password against the one of the Digipass (as byte[]).
   * @param passwordLength Length of passwordBytes.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushData Additional data (String).
   * @param score Score to use (byte).
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateResponseFromChallengeWithScoreAndBytePassword(byte[] deviceKey,
      byte[] sharedKey, String pushCharenge, byte[] passwordBytes, int passwordLength, long counter,
      int nb_digit, String pushData, byte score) {
    // This is advance mode with a score: the challenge flag and the score flag are both true.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, passwordBytes, passwordLength, null, false, pushCharenge, true, null, false,
        pushData, null, false, score, true);
  }

  /**
   * Generate a response (advance mode) with score.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param pushCharenge Challenge to authenticate (String).
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushData Additional data (String).
   * @param score Score to use (byte).
   * @return A response to the PUSH notification.
   */
  public static GenerationResponse generateResponseFromChallengeWithScore(byte[] deviceKey,
      byte[] sharedKey, String pushCharenge, String password, long counter, int nb_digit,
      String pushData, byte score) {
    // A temporary password copy is made for the scored advance response.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    GenerationResponse result = generateResponseFromChallengeWithScoreAndBytePassword(deviceKey,
        sharedKey, pushCharenge, passwordBytes, password == null ? 0 : password.length(), counter,
        nb_digit, pushData, score);
    // The temporary copy is wiped.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate a signature with score.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param fields List of fields to sign (String[]).
   * @param passwordBytes Password to check the given password against the one of the Digipass (as byte[]).
   * @param passwordLength Length of passwordBytes.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushData Additional data (String).
   * @param score Score to use (byte).
   * @return A response (signature) to the PUSH notification.
   */
  public static GenerationResponse generateSignatureWithScoreAndBytePassword(byte[] deviceKey,
      byte[] sharedKey, String[] fields, byte[] passwordBytes, int passwordLength, long counter,
      int nb_digit, String pushData, byte score) {
    // This is a signature with a score: the fields flag and the score flag are both true.
    return com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.generate(deviceKey, sharedKey, counter,
        nb_digit, passwordBytes, passwordLength, null, false, null, false, fields, true, pushData,
        null, false, score, true);
  }

  /**
   * Generate a signature with score.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param fields List of fields to sign (String[]).
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param pushData Additional data (String).
   * @param score Score to use (byte).
   * @return A response (signature) to the PUSH notification.
   */
  public static GenerationResponse generateSignatureWithScore(byte[] deviceKey, byte[] sharedKey,
      String[] fields, String password, long counter, int nb_digit, String pushData, byte score) {

    // A temporary password copy is made for the scored signature.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    GenerationResponse result = generateSignatureWithScoreAndBytePassword(deviceKey, sharedKey,
        fields, passwordBytes, password == null ? 0 : password.length(), counter, nb_digit,
        pushData, score);
    // The temporary copy is wiped.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Generate a signature from a secure channel message with a score.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param secureChannelMessage Secure channel message from which to generate the signature.
   * @param passwordBytes Password to check the given password against the one of the Digipass (as byte[]).
   * @param passwordLength Length of passwordBytes.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param timeValue Time value (String).
   * @param score Score to use (byte).
   * @return A response (signature) or an error code.
   */
  public static GenerationResponse generateSignatureFromSecureChannelMessageWithScoreAndBytePassword(
      byte[] deviceKey, byte[] sharedKey, SecureChannelMessage secureChannelMessage, byte[] passwordBytes,
      int passwordLength, long counter, int nb_digit, String timeValue, byte score) {
    // The score is enabled here, unlike the unscored secure channel variant.
    return SecureChannelProcessor.generateCode(deviceKey, sharedKey, secureChannelMessage, passwordBytes,
        passwordLength, null, false, counter, nb_digit, timeValue, score, true);
  }

  /**
   * Generate a signature from a secure channel message with a score.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param secureChannelMessage Secure channel message from which to generate the signature.
   * @param password Password to check the given password against the one of the Digipass.
   * @param counter Input counter of the Digipass (long).
   * @param nb_digit Number of digits of the response (int).
   * @param timeValue Time value (String).
   * @param score Score to use (byte).
   * @return A response (signature) or an error code.
   */
  public static GenerationResponse generateSignatureFromSecureChannelMessageWithScore(byte[] deviceKey,
      byte[] sharedKey, SecureChannelMessage secureChannelMessage, String password, long counter,
      int nb_digit, String timeValue, byte score) {
    // A temporary password copy is made for the scored secure channel signature.
    byte[] passwordBytes = password == null ? null : password.getBytes();
    GenerationResponse result = generateSignatureFromSecureChannelMessageWithScoreAndBytePassword(
        deviceKey, sharedKey, secureChannelMessage, passwordBytes, password == null ? 0
            : password.length(), counter, nb_digit, timeValue, score);
    // The temporary copy is wiped.
    UtilitiesSDK.resetBytesArray(passwordBytes);
    return result;
  }

  /**
   * Hash a byte array.
   *
   * @param hashAlgorithm Hash algorithm identifier (byte).
   * @param dataToHash data to hash (byte[]).
   * @return Response containing the return code and the hash.
   */
  public static CryptoResponse hash(byte hashAlgorithm, byte[] dataToHash) {
    UtilitiesSDKCryptoResponse utilitiesSDKCryptoResponse = UtilitiesSDK.hash(hashAlgorithm, dataToHash);
    int returnCode;
    // Map utilities return codes to SDK return codes
    switch (utilitiesSDKCryptoResponse.getReturnCode()) {
      // Utility codes in the -42xx range map one-to-one onto SDK codes in the -40xx range, for
      // example -4205 becomes -4055 and -4201 becomes -4051. Only these two codes and 0 are kept
      // for hashing. Any other utility code, including one that encrypt or decrypt would map,
      // becomes -4999.
      case -4205:
        returnCode = -4055;
        break;
      case -4201:
        returnCode = -4051;
        break;
      case 0:
        returnCode = 0;
        break;
      default:
        returnCode = -4999;
        break;
    }

    // The output data is passed through whatever the return code is. Callers must check the return
    // code before using the data.
    return new CryptoResponse(returnCode, utilitiesSDKCryptoResponse.getOutputData());
  }

  /**
   * Encrypt a byte array.
   *
   * @param encryptionAlgorithm Encryption algorithm identifier (byte).
   * @param encryptionMode Encryption mode identifier (byte).
   * @param initializationVector Initialization vector (byte[]).
   * @param encryptionKey Encryption key (byte[]).
   * @param dataToEncrypt Data to encrypt (byte[]).
   * @return Response containing the return code and the encrypted data.
   */
  public static CryptoResponse encrypt(byte encryptionAlgorithm, byte encryptionMode,
      byte[] initializationVector, byte[] encryptionKey, byte[] dataToEncrypt) {
    UtilitiesSDKCryptoResponse utilitiesSDKCryptoResponse =
        UtilitiesSDK.encrypt(encryptionAlgorithm, encryptionMode, initializationVector,
            encryptionKey, dataToEncrypt);
    int returnCode;
    // Map utilities return codes to SDK return codes
    switch (utilitiesSDKCryptoResponse.getReturnCode()) {
      // This table must stay the same as the one in decrypt, so both directions report a given
      // utility failure with the same SDK code. For example -4207 becomes -4059 and -4206 becomes
      // -4056.
      case -4207:
        returnCode = -4059;
        break;
      case -4206:
        returnCode = -4056;
        break;
      case -4205:
        returnCode = -4055;
        break;
      case -4204:
        returnCode = -4054;
        break;
      case -4203:
        returnCode = -4053;
        break;
      case -4202:
        returnCode = -4052;
        break;
      case -4201:
        returnCode = -4051;
        break;
      case 0:
        returnCode = 0;
        break;
      // Any utility code not listed, including a new one added later, becomes the generic -4999
      // rather than passing through unmapped.
      default:
        returnCode = -4999;
        break;
    }

    // The output data is forwarded whatever the mapped code is, so it is only meaningful when the
    // code is 0.
    return new CryptoResponse(returnCode, utilitiesSDKCryptoResponse.getOutputData());
  }
  
  /**
   * Decrypt a byte array.
   *
   * @param decryptionAlgorithm Decryption algorithm identifier (byte).
   * @param encryptionMode Encryption mode identifier (byte).
   * @param initializationVector Initialization vector (byte[]).
   * @param encryptionKey Encryption key (byte[]).
   * @param dataToDecrypt Data to decrypt (byte[]).
   * @return Response containing the return code and the decrypted data.
   */
  public static CryptoResponse decrypt(byte decryptionAlgorithm, byte encryptionMode,
      byte[] initializationVector, byte[] encryptionKey, byte[] dataToDecrypt) {
    UtilitiesSDKCryptoResponse utilitiesSDKCryptoResponse =
        UtilitiesSDK.decrypt(decryptionAlgorithm, encryptionMode, initializationVector,
            encryptionKey, dataToDecrypt);
    int returnCode;
    // Map utilities return codes to SDK return codes
    switch (utilitiesSDKCryptoResponse.getReturnCode()) {
      // This mapping is the same as the one in encrypt. A change to one table should be made in
      // the other as well.
      case -4207:
        returnCode = -4059;
        break;
      case -4206:
        returnCode = -4056;
        break;
      case -4205:
        returnCode = -4055;
        break;
      case -4204:
        returnCode = -4054;
        break;
      case -4203:
        returnCode = -4053;
        break;
      case -4202:
        returnCode = -4052;
        break;
      case -4201:
        returnCode = -4051;
        break;
      case 0:
        returnCode = 0;
        break;
      // Unlisted utility codes become the generic -4999.
      default:
        returnCode = -4999;
        break;
    }

    // The decrypted data is forwarded whatever the return code is. Callers must check the code
    // first.
    return new CryptoResponse(returnCode, utilitiesSDKCryptoResponse.getOutputData());
  }

  /**
   * Enable an application stored on the Digipass.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass.
   * @param applicationIdentifier Application identifier of the application to enable (int).
   * @return Result of the enable request.
   */
  public static ManageApplicationResponse enableApplication(byte[] deviceKey, 
      byte[] sharedKey, int applicationIdentifier) {
    // Enable and disable share one delegate, which differs only in the final boolean.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.setApplicationEnabled(
        deviceKey, sharedKey, applicationIdentifier, true);
  }

  /**
   * Disable an application stored on the Digipass.
   *
   * @param deviceKey Key of the device (byte[]).
   * @param sharedKey Shared key of the Digipass (byte[]).
   * @param applicationIdentifier Application identifier of the application to disable (int).
   * @return Result of the disable request.
   */
  public static ManageApplicationResponse disableApplication(byte[] deviceKey,
      byte[] sharedKey, int applicationIdentifier) {
    // A false value disables the application.
    return com.cyvevex.digipass.sdk.obfuscated.DigipassActivator.setApplicationEnabled(
        deviceKey, sharedKey, applicationIdentifier, false);
  }
}
