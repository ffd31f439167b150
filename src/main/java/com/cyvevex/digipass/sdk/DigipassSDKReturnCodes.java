/*
 * Defines the integer result codes that SDK operations return. SUCCESS is 0 and every other
 * constant is negative, most in the -4001 to -4087 band. The fields are ordered by name, not by
 * value. Checks on one input usually take consecutive values in the order null, length, format:
 * static vector is -4001, -4002, -4003. Callers compare a returned int against these fields, and
 * nothing here maps a value back to its name.
 */
package com.cyvevex.digipass.sdk;

public class DigipassSDKReturnCodes {
    /**
     * Activation-code checks follow the triple: -4011 null, -4012 wrong length, -4013 wrong
     * format. ACTIVATION_CODE_INVALID is -4023, apart from them, so a range test over -4011 to
     * -4013 does not catch it.
     */
    public static final int ACTIVATION_CODE_INCORRECT_FORMAT = -4013;
    public static final int ACTIVATION_CODE_INCORRECT_LENGTH = -4012;
    public static final int ACTIVATION_CODE_INVALID = -4023;
    public static final int ACTIVATION_CODE_NULL = -4011;
    public static final int APPLICATION_DISABLED = -4033;
    public static final int CHALLENGE_CHARACTER_INVALID = -4044;
    public static final int CHALLENGE_INCORRECT_LENGTH = -4035;
    public static final int CHALLENGE_NULL = -4034;
    public static final int CLIENT_SCORE_DISABLED = -4080;
    public static final int CRYPTO_APPLICATION_INDEX_INVALID = -4032;
    public static final int CRYPTO_MECANISM_INVALID = -4051;
    public static final int CRYPTO_MODE_INVALID = -4052;
    public static final int DATA_FIELDS_ARRAY_NULL = -4036;
    public static final int DATA_FIELDS_NOT_CONTIGUOUS = -4065;
    public static final int DATA_FIELDS_NUMBER_INVALID = -4037;
    public static final int DATA_FIELD_INCORRECT_LENGTH = -4039;
    public static final int DATA_FIELD_NULL = -4038;
    public static final int DYNAMIC_VECTOR_INCORRECT_FORMAT = -4006;
    public static final int DYNAMIC_VECTOR_INCORRECT_LENGTH = -4005;
    public static final int DYNAMIC_VECTOR_NULL = -4004;
    public static final int ENCRYPTION_KEY_INCORRECT_LENGTH = -4008;
    public static final int ENCRYPTION_KEY_NULL = -4007;
    public static final int ERC_INCORRECT_FORMAT = -4015;
    public static final int ERC_INCORRECT_LENGTH = -4014;
    public static final int ERC_INVALID = -4016;
    /**
     * The values leave gaps: -4040 to -4043, -4057 and -4058 have no constant here. A table
     * indexed by offset from -4001 must allow for unused slots.
     */
    public static final int INITIAL_VECTOR_INCORRECT_LENGTH = -4059;
    public static final int INPUT_DATA_INCORRECT_LENGTH = -4056;
    public static final int INPUT_DATA_NULL = -4055;
    public static final int JAILBREAK_STATUS_INVALID = -4072;
    public static final int KEY_INCORRECT_LENGTH = -4054;
    public static final int KEY_NULL = -4053;
    public static final int LICENSE_INCORRECT = -4076;
    public static final int MULTI_DEVICE_ACTIVATION_DISABLED = -4075;
    /**
     * This code is negative like the failures even though its name describes an enabled state, so
     * a caller testing result < 0 counts it as a failure.
     */
    public static final int MULTI_DEVICE_ACTIVATION_ENABLED = -4078;
    public static final int NOT_PASSWORD_PROTECTED = -4066;
    public static final int PASSWORD_LENGTH_TOO_LONG = -4027;
    public static final int PASSWORD_LENGTH_TOO_SHORT = -4026;
    public static final int PASSWORD_LOCK = -4030;
    public static final int PASSWORD_NULL = -4025;
    public static final int PASSWORD_WEAK = -4028;
    public static final int PASSWORD_WRONG = -4029;
    public static final int PLATFORM_ACTIVATION_KEY_INVALID = -4074;
    public static final int PLATFORM_FINGERPRINT_NOT_DEFINED = -4064;
    public static final int PROTECTION_TYPE_NOT_SUPPORTED = -4085;
    public static final int PROVIDED_PASSWORD_AS_STRING_LENGTH_TOO_LONG = -4087;
    public static final int PROVIDED_PASSWORD_AS_STRING_LENGTH_TOO_SHORT = -4086;
    public static final int REACTIVATION_LOCK = -4024;
    public static final int SCORE_INVALID = -4081;
    public static final int SECURE_CHANNEL_DISABLED = -4079;
    public static final int SECURE_CHANNEL_MESSAGE_BODY_INCORRECT_FORMAT = -4084;
    public static final int SECURE_CHANNEL_MESSAGE_BODY_INCORRECT_LENGTH = -4083;
    public static final int SECURE_CHANNEL_MESSAGE_BODY_NULL_OR_EMPTY = -4082;
    public static final int SECURE_CHANNEL_MESSAGE_INCORRECT_FORMAT = -4068;
    public static final int SECURE_CHANNEL_MESSAGE_INCORRECT_LENGTH = -4069;
    public static final int SECURE_CHANNEL_MESSAGE_INCORRECT_TARGET = -4077;
    public static final int SECURE_CHANNEL_MESSAGE_INCORRECT_TYPE = -4070;
    public static final int SECURE_CHANNEL_MESSAGE_NULL = -4067;
    public static final int SECURE_CHANNEL_MESSAGE_SIGNATURE_INVALID = -4071;
    public static final int SECURE_CHANNEL_MESSAGE_STATIC_VECTOR_INCONSISTENT = -4073;
    /**
     * The value -4010 is shared with SERIAL_NUMBER_SUFFIX_INCORRECT_LENGTH, and -4009 is shared by
     * SERIAL_NUMBER_NULL and SERIAL_NUMBER_SUFFIX_NULL. A returned value therefore cannot tell the
     * serial number from its suffix, and Java rejects a switch that lists both names of a pair as
     * case labels.
     */
    public static final int SERIAL_NUMBER_INCORRECT_LENGTH = -4010;
    public static final int SERIAL_NUMBER_NULL = -4009;
    public static final int SERIAL_NUMBER_SUFFIX_INCORRECT_LENGTH = -4010;
    public static final int SERIAL_NUMBER_SUFFIX_NULL = -4009;
    public static final int SERVER_PUBLIC_KEY_INCORRECT_LENGTH = -4045;
    public static final int SHARED_SECRET_TOO_LONG = -4022;
    public static final int STATIC_VECTOR_INCORRECT_FORMAT = -4003;
    public static final int STATIC_VECTOR_INCORRECT_LENGTH = -4002;
    public static final int STATIC_VECTOR_NULL = -4001;
    public static final int STATUS_INVALID = -4031;
    /**
     * This is the only non-negative code here, so among these constants a result below zero means
     * failure.
     */
    public static final int SUCCESS = 0;
    public static final int TOKEN_DERIVATION_NOT_SUPPORTED = -4063;
    /**
     * This value sits far outside the -4001 to -4087 band of the other failures, so range tests
     * over that band exclude it.
     */
    public static final int UNKNOWN_ERROR = -4999;
    public static final int XERC_INCORRECT_FORMAT = -4021;
    public static final int XERC_INCORRECT_LENGTH = -4020;
    public static final int XFAD_INCORRECT_FORMAT = -4019;
    public static final int XFAD_INCORRECT_LENGTH = -4018;
    public static final int XFAD_NULL = -4017;
}
