package welvinia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds a set of Fingerprint instances.
 *
 */
public class FingerprintSet implements Iterable<Fingerprint> {

	private List<Fingerprint> fingerprints;
	
	/**
	 * Creates a fingerprint list instance with the 
	 * specified list of elements.
	 * 
	 * @param fingerprints List of fingerprints.
	 */
	public FingerprintSet(List<Fingerprint> fingerprints) {				
		this.fingerprints = fingerprints;
	}

	/**
	 * Creates an empty fingerprint list instance.
	 */
	public FingerprintSet() {
		this.fingerprints = new ArrayList<Fingerprint>();
	}
	
	/**
	 * Algorithms represented by the fingerprint set.
	 * 
	 * @return Set with all algorithms names.
	 */
	public Set<String> getAlgorithmNames() {
		
		Set<String> algorithmNames = new HashSet<String>();
		for (Fingerprint fingerprint : fingerprints) {
			algorithmNames.add(fingerprint.getAlgorithm());
		}
		
		return algorithmNames;
	}	
	
	/**
	 * Indicates whether the specified fingerprint is present 
	 * in the local set.
	 * 
	 * @param fingerprint Fingerprint to find
	 * @return true if the fingerprint is found, otherwise false.
	 */
	public boolean contains(Fingerprint fingerprint) {		
		return fingerprints.contains(fingerprint);
	}
	
	/**
	 * Indicates whether any fingerprint of the remote set is present
	 * in the local set.
	 * 
	 * @param remote Remote set of fingerprints.
	 * @return true if at least one element is found.
	 */
	public boolean containsAny(FingerprintSet remote) {
	
		for (Fingerprint fingerprint : remote) {
			if (this.contains(fingerprint)) {
				// Match a single fingerprint returns
				return true;
			}
		}
		
		// No match
		return false;
	}
	
	/**
	 * Indicates whether the set is empty
	 * or not.
	 * 
	 * @return true if the set is empty, otherwise
	 * false.
	 */
	public boolean isEmpty() {
		return fingerprints.isEmpty();
	}

	@Override
	public Iterator<Fingerprint> iterator() {
		return fingerprints.iterator();
	}

	@Override
	public String toString() {
				
		StringBuilder builder = new StringBuilder();		
		builder.append("{");
		
		boolean isFirst = true;
		for (Fingerprint fingerprint : fingerprints) {
			
			// Separator before every element but the first
			if (!isFirst) {
				builder.append(";");
			} else {
				isFirst = false;
			}
			
			builder.append(fingerprint.toString());
		}	

		builder.append("}");
		
		return builder.toString();
	}
}
