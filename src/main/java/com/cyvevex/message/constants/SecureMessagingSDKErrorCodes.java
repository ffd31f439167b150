package com.cyvevex.message.constants;

/**
 * Error codes for the Secure Messaging SDK.
 */
public interface SecureMessagingSDKErrorCodes {

	/** Internal unexpected error. */
	public static final int INTERNAL_ERROR = -4800;

	/** Serial number null or empty. */
	public static final int SERIAL_NUMBER_NULL_OR_EMPTY = -4801;

	/** Serial number is an invalid length. */
	public static final int SERIAL_NUMBER_INCORRECT_LENGTH = -4802;

	/** Serial number contains illegal character. */
	public static final int SERIAL_NUMBER_INCORRECT_FORMAT = -4803;

	/** Activation code null or empty. */
	public static final int ACTIVATION_CODE_NULL_OR_EMPTY = -4804;

	/** Activation code is an invalid length. */
	public static final int ACTIVATION_CODE_INCORRECT_LENGTH = -4805;

	/** Activation code contains illegal character. */
	public static final int ACTIVATION_CODE_INCORRECT_FORMAT = -4806;

	/** Extra random challenge is too long. */
	public static final int ERC_TOO_LONG = -4807;

	/** Extra random challenge contains illegal character. */
	public static final int ERC_INCORRECT_FORMAT = -4808;

	/** User identifier is too long. */
	public static final int USER_IDENTIFIER_TOO_LONG = -4809;

	/** Challenge is too long. */
	public static final int CHALLENGE_TOO_LONG = -4810;

	/** Challenge contains illegal character. */
	public static final int CHALLENGE_INCORRECT_FORMAT = -4811;

	/** Challenge is null. */
	public static final int CHALLENGE_NULL = -4812;

	/** The data field array is null. */
	public static final int DATA_FIELDS_ARRAY_NULL = -4813;

	/** Data fields number is invalid. */
	public static final int DATA_FIELDS_NUMBER_INVALID = -4814;

	/** Data field is null. */
	public static final int DATA_FIELD_NULL = -4815;
	/** Data Field is an invalid Length */
	public static final int DATA_FIELD_INCORRECT_LENGTH = -4816;
	/** Data field contains illegal character. */
	public static final int DATA_FIELD_CHARACTER_INVALID = -4817;
	/** Invalid application index. */
	public static final int CRYPTO_APPLICATION_INDEX_INVALID = -4818;

	/** Invalid template number. */
	public static final int TEMPLATE_NUMBER_INVALID = -4819;

	/** Invalid font table index. */
	public static final int FONT_TABLE_INDEX_INVALID = -4820;

	/** The font table index is not supported. */
	public static final int FONT_TABLE_INDEX_NOT_SUPPORTED = -4821;
	/** The title is null. */
	public static final int TITLE_NULL = -4822;
	/** The keyValue array is null. */
	public static final int KEYVALUE_ARRAY_NULL = -4823;
	/** The keyValue is null. */
	public static final int KEYVALUE_NULL = -4824;
	/** The key is null. */
	public static final int KEY_NULL = -4825;
	/** The value is null. */
	public static final int VALUE_NULL = -4826;
	/** The key contains illegal character(s). */
	public static final int KEY_INCORRECT_FORMAT = -4827;

	/** The value contains illegal character(s). */
	public static final int VALUE_INCORRECT_FORMAT = -4828;
	/** The freetext is null. */
	public static final int FREETEXT_NULL = -4829;
	/** The minimum application security version is invalid */
	public static final int MINIMUM_APP_SECURITY_VERSION_INVALID = -4830;
	/** The Registration identifier contains an illegal character. */
	public static final int REGISTRATION_IDENTIFIER_INCORRECT_FORMAT = -4831;
	/** Registration identifier is too long. */
	public static final int REGISTRATION_IDENTIFIER_TOO_LONG = -4832;
	/** Authorization code contains an illegal character. */
	public static final int AUTHORIZATION_CODE_INCORRECT_FORMAT = -4833;
	/** Authorization code is too long. */
	public static final int AUTHORIZATION_CODE_TOO_LONG = -4834;

	/** The credentials Message is null or empty. */
	public static final int CREDENTIALS_MESSAGE_NULL_OR_EMPTY = -4835;
	/** Invalid credentials Message. */
	public static final int CREDENTIALS_MESSAGE_INVALID = -4836;

	/** Invalid formatted text alignment. */
	public static final int FORMATTED_TEXT_ALIGNMENT_INVALID = -4839;

	/** Invalid formatted text color. */
	public static final int FORMATTED_TEXT_COLOR_INVALID = -4840;
	/** Invalid message body. */
	public static final int MESSAGE_BODY_INVALID = -4841;
	/** The message body is null or empty. */
	public static final int MESSAGE_BODY_NULL_OR_EMPTY = -4842;
	/** The message body contains an illegal character. */
	public static final int MESSAGE_BODY_INCORRECT_FORMAT = -4843;
	/** The length of the message body is not even. */
	public static final int MESSAGE_BODY_LENGTH_NOT_EVEN = -4844;
	/** The length of the message body is too short. */
	public static final int MESSAGE_BODY_TOO_SHORT = -4845;
	/** The length of the message body is too long. */
	public static final int MESSAGE_BODY_TOO_LONG = -4846;
	/** Invalid 7-Segment based display string. */
	public static final int SEVEN_SEGMENT_STRING_INCORRECT_FORMAT = -4847;
	/** 7-Segment based display string is too long. */
	public static final int SEVEN_SEGMENT_STRING_TOO_LONG = -4848;
	/** Activation data Message (TDS data Message) is null or empty */
	public static final int TDS_DATA_NULL_OR_EMPTY = -4849;
	/** Activation data Message (TDS data Message) contains illegal character. */
	public static final int TDS_DATA_INCORRECT_FORMAT = -4850;
	/** Invalid code page index. */
	public static final int CODE_PAGE_INDEX_INVALID = -4851;
	/** Activation password too long */
	public static final int ACTIVATION_PASSWORD_TOO_LONG = -4838;

	/** Activation password contains illegal character . */
	public static final int ACTIVATION_PASSWORD_INCORRECT_FORMAT = -4837;

	/** PIN unlock challenge/response is null. */
	public static final int PIN_UNLOCK_RESPONSE_NULL = -4862;

	/** The hidden field is too long. */
	public static final int HIDDEN_FIELD_TOO_LONG = -4863;
	/** The formatted texts list is null or empty. */
	public static final int FORMATTED_TEXTS_NULL_OR_EMPTY = -4864;
	/** A formatted text contains no clear text. */
	public static final int FORMATTED_TEXT_CLEAR_TEXT_NULL_OR_EMPTY = -4865;
	/** Invalid font table index in the list of formatted texts. */
	public static final int FONT_TABLE_INDEX_INVALID_MAPPING_ORDER = -4866;
	/** The font table index mapping is empty. */
	public static final int FONT_TABLE_INDEXES_EMPTY_MAPPING = -4867;
	/** A character is not supported by the font table. */
	public static final int FONT_TABLE_UNSUPPORTED_CHARACTER = -4861;

	/**
	 * The key-value array is too long.
	 */
	public static final int KEYVALUE_ARRAY_TOO_LONG = -4858;

	/**
	 * This exception is raised when the utc time provided does not fulfill the requirements.
	 */
	public static final int UTC_TIME_INVALID = -4857;

	/**
	 * This exception is raised when the url index value is invalid.
	 */
	public static final int URL_INDEX_INVALID = -4860;

	/**
     * This exception is raised when the function id value is invalid.
     */
    public static final int FUNCTION_ID_INVALID = -4859;
}
