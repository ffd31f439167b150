package welvinia;

public enum ErrorCode {

	// -------------------------------------------------------------------------
	// Parameters
	// -------------------------------------------------------------------------
	// No parameter can be NULL.
	ERR_NULL_PARAM("ERR_NULL_PARAM"),
	// An invalid parameter was passed to the method.
	ERR_INVALID_PARAM("ERR_INVALID_PARAM"),
	// Values for the master provider should be part of the known master
	// providers.
	ERR_UNDEFINED_PROVIDER("ERR_UNDEFINED_PROVIDER"),

	// -------------------------------------------------------------------------
	// Init
	// -------------------------------------------------------------------------
	// The storage instance was found on a bad state.
	ERR_INIT_SHARED_STORAGE("ERR_INIT_SHARED_STORAGE"),

	// -------------------------------------------------------------------------
	// Client
	// -------------------------------------------------------------------------
	// The partner authority does not match with a valid provider.
	ERR_CLIENT_INVALID_AUTHORITY("ERR_CLIENT_INVALID_AUTHORITY"),
	// Invalid delete of elements using a content resolver.
	ERR_CLIENT_DELETE_ELEM("ERR_CLIENT_DELETE_ELEM"),
	// Invalid delete of all elements using a content resolver.
	ERR_CLIENT_DELETE_ALL("ERR_CLIENT_DELETE_ALL"),
	// Invalid insertion of elements using a content resolver.
	ERR_CLIENT_INSERT_ELEM("ERR_CLIENT_INSERT_ELEM"),
	// Invalid insertion of all elements using a content resolver.
	ERR_CLIENT_INSERT_ALL("ERR_CLIENT_INSERT_ALL"),
	// Invalid update of elements using a content resolver.
	ERR_CLIENT_UPDATE_ELEM("ERR_CLIENT_UPDATE_ELEM"),

	// -------------------------------------------------------------------------
	// Provider. Init
	// -------------------------------------------------------------------------
	// The provider was not initialized properly.
	ERR_PVDR_INIT("ERR_PVDR_INIT"),

	// -------------------------------------------------------------------------
	// Provider. CRUD operations
	// -------------------------------------------------------------------------
	// The URI of the caller does not match with the provider authority.
	ERR_PVDR_INVALID_CALLER_PROVIDER("ERR_PVDR_INVALID_CALLER_PROVIDER"),
	// The URI is null.
	ERR_PVDR_NULL_URI("ERR_PVDR_NULL_URI"),
	// The provided URI does no exists in the Provider.
	ERR_PVDR_UNKNOWN_URI("ERR_PVDR_UNKNOWN_URI"),
	// Inserting a row into the storage failed.
	ERR_PVDR_INSERT_ROW("ERR_PVDR_INSERT_ROW"),
	// Publishing an insert operation to the Master Data failed.
	ERR_PVDR_PUBLISH_INSERT("ERR_PVDR_PUBLISH_INSERT"),
	// Publishing an update operation to the Master Data failed.
	ERR_PVDR_PUBLISH_UPDATE("ERR_PVDR_PUBLISH_UPDATE"),
	// Publishing a delete operation to the Master Data failed.
	ERR_PVDR_PUBLISH_DELETE("ERR_PVDR_PUBLISH_DELETE"),
	// Invalid unique ID column selection.
	ERR_PVDR_UNIQUE_ID_COLUMN("ERR_PVDR_UNIQUE_ID_COLUMN"),

	// -------------------------------------------------------------------------
	// Crypto
	// -------------------------------------------------------------------------
	// Generation of a new key failed.
	ERR_CRYPTO_KEY_GENERATION("ERR_CRYPTO_KEY_GENERATION"),
	// The key CRC does not match.
	ERR_CRYPTO_KEY_CRC_DOES_NOT_MATCH("ERR_CRYPTO_KEY_CRC_DOES_NOT_MATCH"),
	// Encryption process failed.
	ERR_CRYPTO_ENCRYPT_VALUE("ERR_CRYPTO_ENCRYPT_VALUE"),
	// Decryption process failed.
	ERR_CRYPTO_DECRYPT_VALUE("ERR_CRYPTO_DECRYPT_VALUE"),

	// -------------------------------------------------------------------------
	// Parsing
	// -------------------------------------------------------------------------
	// Invalid URI scheme.
	ERR_PARSING_INVALID_SCHEME("ERR_PARSING_INVALID_SCHEME"),
	// Invalid unique ID column.
	ERR_PARSING_NULL_UNIQUE_ID("ERR_PARSING_NULL_UNIQUE_ID"),
	// The required WHERE column was not found.
	ERR_PARSING_COLUMN_NOT_FOUND("ERR_PARSING_COLUMN_NOT_FOUND"),
	// The exepcted cursor should have only one row.
	ERR_PARSING_SINGLE_ROW("ERR_PARSING_SINGLE_ROW"),

	// -------------------------------------------------------------------------
	// Configuration
	// -------------------------------------------------------------------------
	// A provider is not configured in the manifest.
	ERR_CONFIG_MANIFEST_PROVIDER_INFO("ERR_CONFIG_MANIFEST_PROVIDER_INFO"),
	// Metadata not defined in the manifest.
	ERR_CONFIG_METADATA_NOT_FOUND("ERR_CONFIG_METADATA_NOT_FOUND"),
	// Invalid required configuration values.
	ERR_CONFIG_EMPTY_REQUIRED_CONFIGURATION("ERR_CONFIG_EMPTY_REQUIRED_CONFIGURATION"),
	// Invalid configuration source.
	ERR_CONFIG_SOURCE("ERR_CONFIG_SOURCE"),
	// Error reading the configuration file.
	ERR_CONFIG_ASSETS_FILE("ERR_CONFIG_ASSETS_FILE"),
	// Error parsing configuration.
	ERR_CONFIG_PARSING_CONFIGURATION("ERR_CONFIG_PARSING_CONFIGURATION"),
	// Invalid fingerprint values.
	ERR_CONFIG_PARSING_FINGERPRINTS("ERR_CONFIG_PARSING_FINGERPRINTS"),
	// Invalid fingerprint digest algorithm in the configuration.
	ERR_CONFIG_INVALID_FINGERPRINT_ALGORITHM("ERR_CONFIG_INVALID_FINGERPRINT_ALGORITHM"),
	// Invalid fingerprint value in the configuration.
	ERR_CONFIG_INVALID_FINGERPRINT_VALUE("ERR_CONFIG_INVALID_FINGERPRINT_VALUE"),

	// -------------------------------------------------------------------------
	// Security checks
	// -------------------------------------------------------------------------
	// Invalid storage security level
	ERR_SECURITY_INVALID_LEVEL("ERR_SECURITY_INVALID_LEVEL"),
	// Invalid partner package name
	ERR_SECURITY_INVALID_PACKAGENAME("ERR_SECURITY_INVALID_PACKAGENAME"),
	// Error getting provider information
	ERR_SECURITY_PROVIDER_INFO("ERR_SECURITY_PROVIDER_INFO"),
	// Cannot retrieve message digest algorithm
	ERR_SECURITY_DIGEST("ERR_SECURITY_DIGEST"),
	// Signature check failed, the application should be signed by a single certificate
	ERR_SECURITY_MULTIPLE_APP_SIGNATURES("ERR_SECURITY_MULTIPLE_APP_SIGNATURES"),
	// Error getting application signature
	ERR_SECURITY_GETTING_SIGNATURE("ERR_SECURITY_GETTING_SIGNATURE"),
	// Cannot get associated application signing information
	ERR_SECURITY_SIGNATURE_PERMISSION_INFO("ERR_SECURITY_SIGNATURE_PERMISSION_INFO"),
	// Invalid application signature for the signature permission
	ERR_SECURITY_SIGNATURE_PERMISSION("ERR_SECURITY_SIGNATURE_PERMISSION"),
	// Not matched fingerprint
	ERR_SECURITY_INVALID_FINGERPRINT("ERR_SECURITY_INVALID_FINGERPRINT"),
	// Fingerprint list is empty, at least one fingerprint is required
	ERR_SECURITY_EMPTY_FINGERPRINT_LIST("ERR_SECURITY_EMPTY_FINGERPRINT_LIST"),

	// -------------------------------------------------------------------------
	// Partners management
	// -------------------------------------------------------------------------
	// The partner authority does not match with a valid provider.
	ERR_MNG_INVALID_AUTHORITY("ERR_MNG_INVALID_AUTHORITY"),
	// It was not possible to add the initial authorities information.
	ERR_MNG_ADDING_PARTNERS_INFO("ERR_MNG_GENERATING_PARTNERS_DATA"),
	// Error reading the initial set of shared partners.
	ERR_MNG_READING_PARTNERS_INFO("ERR_MNG_READING_PARTNERS_INFO"),
	// The reading of partners list returned an empty list.
	ERR_MNG_EMPTY_PARTNERS_INFO("ERR_MNG_EMPTY_PARTNERS_INFO"),
	// The application does not have a standard master provider.
	ERR_MNG_NULL_MASTER_PROVIDER("ERR_MNG_NULL_MASTER_PROVIDER"),
	// The master provider does not match with any standard known provider.
	ERR_MNG_UNKNOWN_MASTER_PROVIDER("ERR_MNG_UNKNOWN_MASTER_PROVIDER"),
	// The provider info for a valid master provider was not found in the Provider table.
	ERR_MNG_PROVIDER_INFO_NOT_FOUND("ERR_MNG_PROVIDER_INFO_NOT_FOUND"),
	// Validation for deleting provider.
	ERR_MNG_DELETING_PROVIDER_INFO("ERR_MNG_DELETING_PROVIDER_INFO");

	private final String code;

	private ErrorCode(String code){
		this.code = code;
	}

	public String getCode(){
		return this.code;
	}

}
