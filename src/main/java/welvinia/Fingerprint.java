/*
 * Holds one digest of some binary element together with the name of its digest algorithm, and
 * builds such values from configuration JSON objects with mdAlgorithm and value fields. fromJson
 * validates both fields, maps the algorithm through the DigestAlgorithm aliases to a canonical
 * name and strips separators from the hex value before constructing the instance. equals and
 * hashCode treat two fingerprints as equal when their algorithms resolve to the same
 * DigestAlgorithm and their values match ignoring case, so FingerprintSet.contains matches across
 * spellings such as SHA1 and sha-1.
 */
package welvinia;

import android.util.Log;

import com.rensatec.sl.ar.android.storage.pss.exception.ArgumentException;
import com.rensatec.sl.ar.android.storage.pss.exception.ConfigurationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a message digest or finger print of a binary element.
 *
 */
public class Fingerprint {
	
	/**
	 * Log tag for parse failures and for algorithm lookups that fail inside equals.
	 */
	private static final String TAG = "Fingerprint";
	
	/**
	 * Stored exactly as given to the constructor; only fromJson stores the canonical name, so
	 * other callers may hold an alias such as SHA_256.
	 */
	private String algorithm;
	private String value;
	
	/**
	 * Creates a Fingerprint instance using the specified digest algorithm 
	 * and values.
	 * 
	 * @param algorithm Digest algorithm.
	 * @param value Fingerprint hex value.
	 */
	public Fingerprint(String algorithm, String value) {
		this.algorithm = algorithm;
		this.value = value;		
	}

	/**
	 * Rejects null or empty before the lookup, because fromName calls toUpperCase on its argument.
	 * Returns the canonical name: sha_1 resolves to SHA1 and yields SHA-1, while unknown names
	 * throw from fromName.
	 */
	private static String normalizeAlgorithm(String algorithm) throws ConfigurationException {
	
		if (algorithm == null || algorithm.isEmpty()) {
			throw new ConfigurationException(ErrorCode.ERR_CONFIG_INVALID_FINGERPRINT_ALGORITHM, "Fingerprint message digest algorithm can not be null or empty");
		}
		
		DigestAlgorithm hashAlgorithm = Fingerprint.DigestAlgorithm.fromName(algorithm);		
		return hashAlgorithm.getName();
	}

	/**
	 * A missing field makes getString throw JSONException, which is logged and rethrown as
	 * ERR_CONFIG_PARSING_FINGERPRINTS. Bad field content instead throws from the normalize helpers
	 * with the algorithm or value error codes.
	 */
	public static Fingerprint fromJson(JSONObject jsonObject) throws ArgumentException, ConfigurationException {

		ArgumentChecks.requireNonNull(jsonObject, "jsonObject");

		try {

			// MD algorithm for fingerprint
			String mdAlgorithm = jsonObject.getString("mdAlgorithm");
			
			// Fingerprint value
			String value = jsonObject.getString("value");
			
			// The algorithm is checked before the value, so input that is bad in both reports the
			// algorithm error.
			String algorithm = normalizeAlgorithm(mdAlgorithm);
			String fingerprint = normalizeValue(value);

			return new Fingerprint(algorithm, fingerprint);

		} catch (JSONException e) {
			
			Log.e(TAG, "Could not parse configuration fingerprint", e);
			throw new ConfigurationException(ErrorCode.ERR_CONFIG_PARSING_FINGERPRINTS, "Could not parse configuration fingerprint", e);
			
		}

	}
	
	/**
	 * Normalize fingerprint value.
	 * 
	 * @param value Fingerprint value
	 * @return Normalized value.
	 * @throws ConfigurationException In case of invalid fingerprint value.
	 */
	private static String normalizeValue(String value) throws ConfigurationException {
		
		if (value == null || value.isEmpty()) {
			throw new ConfigurationException(ErrorCode.ERR_CONFIG_INVALID_FINGERPRINT_VALUE, "Fingerprint message digest value can not be null or empty");
		}
				
		// Removes spaces and colons, then every run of uppercase hex digits; anything left over is
		// an invalid character. Lowercase a-f is not matched, so AB:cd leaves cd and is rejected,
		// while AB:CD 12 leaves nothing.
		String strippedValue = value.replaceAll(" ", "").replaceAll(":", "").replaceAll("[0-9A-F]+","");		
		
		if (strippedValue.length() != 0) {
			throw new ConfigurationException(ErrorCode.ERR_CONFIG_INVALID_FINGERPRINT_VALUE, "Invalid character value: Found invalid hexa char");
		}
		
		// Keeps the digits and their case but drops separators, e.g. AB:CD 12 becomes ABCD12.
		return value.replaceAll(" ", "").replaceAll(":", "");
		
	}	

	/**
	 * @return Digest algorithm.
	 */
	public String getAlgorithm() {
		return algorithm;
	}	

	/**
	 * Compares the resolved DigestAlgorithm rather than the stored strings, so SHA-256 and sha256
	 * match.
	 */
	@Override
	public boolean equals(Object obj) {
		
		// Self equality
		if (this == obj) {
			return true;
		}
		
		// Null equality
		if (obj == null) {
			return false;
		}
	
		// Class equality, avoid casting
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		// Cast
		Fingerprint other = (Fingerprint) obj;
		
		try {

			// Match if digest algorithm matches and finger print value is 
			// equals. Case insensitive for value comparison. 
			if (Fingerprint.DigestAlgorithm.fromName(algorithm) == Fingerprint.DigestAlgorithm.fromName(other.algorithm)
					&& value.equalsIgnoreCase(other.value)) {
				return true;
			}
			
		} catch (ConfigurationException e) {
			// An algorithm name fromName does not know is logged as a warning, and two distinct
			// instances are then unequal even if their strings are identical.
			Log.w(TAG, e);
		}
		
		return false;
	}	

	/**
	 * Kept consistent with equals: the algorithm part hashes the canonical name so aliases hash
	 * alike, and the value part folds case per character.
	 */
	@Override
	public int hashCode() {
		
		final int prime = 31;
		int hash = 1;
		int algorithmHash = 0;
		if (algorithm != null) {
			try {
				algorithmHash = Fingerprint.DigestAlgorithm.fromName(algorithm).getName().hashCode();
			} catch (ConfigurationException e) {
				// Unknown names fall back to the raw string hash; equals returns false for them
				// anyway.
				algorithmHash = algorithm.hashCode();
			}
		}
		hash = prime * hash + algorithmHash;
		int valueHash = 0;
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				// Upper then lower case per character mirrors equalsIgnoreCase, so ab and AB hash
				// alike: 31*97+98 = 3105 for both.
				valueHash = prime * valueHash + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
			}
		}
		hash = prime * hash + valueHash;
		
		return hash;
	}

	@Override
	public String toString() {		
		// Renders as value[algorithm], e.g. ABCD12[SHA-256]; FingerprintSet.toString joins these
		// with semicolons.
		return value + "[" + algorithm + "]";
	}

	/**
	 * Digest algorithm.
	 *
	 */
	public static enum DigestAlgorithm {
		
		MD2("MD2"),
		MD5("MD5"),
		SHA1("SHA-1"),
		SHA256("SHA-256"),
		SHA384("SHA-384"),
		SHA512("SHA-512");

		/**
		 * Accepted spellings, all uppercase because fromName upper-cases its input before the
		 * lookup.
		 */
		private static final String[] MD2_NAMES = {"MD2", "MD-2", "MD_2"};
		private static final String[] MD5_NAMES = {"MD5", "MD-5", "MD_5"};
		private static final String[] SHA1_NAMES = {"SHA1", "SHA-1", "SHA_1"};
		private static final String[] SHA256_NAMES = {"SHA256", "SHA-256", "SHA_256"};
		private static final String[] SHA384_NAMES = {"SHA384", "SHA-384", "SHA_384"};
		private static final String[] SHA512_NAMES = {"SHA512", "SHA-512", "SHA_512"};				
		
		private static final List<String> MD2_NAME_LIST = new ArrayList<String>(Arrays.asList(MD2_NAMES));		
		private static final List<String> MD5_NAME_LIST = new ArrayList<String>(Arrays.asList(MD5_NAMES));
		private static final List<String> SHA1_NAME_LIST = new ArrayList<String>(Arrays.asList(SHA1_NAMES));
		private static final List<String> SHA256_NAME_LIST = new ArrayList<String>(Arrays.asList(SHA256_NAMES));
		private static final List<String> SHA384_NAME_LIST = new ArrayList<String>(Arrays.asList(SHA384_NAMES));
		private static final List<String> SHA512_NAME_LIST = new ArrayList<String>(Arrays.asList(SHA512_NAMES));
		
		private String name;
		
		private DigestAlgorithm(String name) {
			this.name = name;
		}
		
		/**
		 * Algorithm acronym.
		 * @return Algorithm acronym.
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * Retrieves the digest algorithm for the specified name.
		 * 
		 * @param name Algorithm name or acronym.
		 * @return Digest algorithm instance.
		 * @throws ConfigurationException In case of invalid digest algorithm name.
		 */
		public static DigestAlgorithm fromName(String name) throws ConfigurationException {

			// Upper-casing makes the lookup case-insensitive: sha-512 becomes SHA-512 and matches
			// SHA512. A null name throws NullPointerException here, not ConfigurationException.
			String normalizedName = name.toUpperCase();
			
			if (MD2_NAME_LIST.contains(normalizedName)) {
				return MD2;
			} else if (MD5_NAME_LIST.contains(normalizedName)) {
				return MD5;
			} else if (SHA1_NAME_LIST.contains(normalizedName)) {
				return SHA1;
			} else if (SHA256_NAME_LIST.contains(normalizedName)) {
				return SHA256;
			} else if (SHA384_NAME_LIST.contains(normalizedName)) {
				return SHA384;
			} else if (SHA512_NAME_LIST.contains(normalizedName)) {
				return SHA512;
			} else {
				// The message shows the upper-cased name, not the caller's original spelling.
				throw new ConfigurationException(ErrorCode.ERR_CONFIG_INVALID_FINGERPRINT_ALGORITHM, "Could not find a valid digest algorithm for [" + normalizedName + "]");
			}																
		}		
	}	
}
