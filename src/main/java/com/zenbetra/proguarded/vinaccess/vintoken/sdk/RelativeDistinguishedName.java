/*
 * Holds one attribute/value pair of a distinguished name, as DistinguishedName.parse creates them.
 * The checks compare the attribute with standard short names by exact, case-sensitive equality, so
 * "cn" or " CN" is not recognised as a common name.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class RelativeDistinguishedName {

	/**
	 * DistinguishedName.getCommonName looks entries up under this key, so the table key must equal
	 * it exactly.
	 */
	protected static final String COMMON_NAME = "CN";
	protected static final String LOCALITY = "L";
	protected static final String STATE = "ST";
	protected static final String ORGANIZATION = "O";
	protected static final String ORGANIZATIONAL_UNIT = "OU";
	protected static final String COUNTRY = "C";
	protected static final String STREET_ADDRESS = "STREET";
	protected static final String DOMAIN_COMPONENT = "DC";
	protected static final String USER_ID = "UID";

	private String attribute;
	private String value;

	public RelativeDistinguishedName() {
		super();
	}

	public RelativeDistinguishedName(String attribute, String value) {
		this();
		this.attribute = attribute;
		this.value = value;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String atribute) {
		this.attribute = atribute;
	}

	/**
	 * Attribute and value must both equal exactly; both must be set on this instance, as they are
	 * dereferenced directly.
	 */
	public boolean matches(RelativeDistinguishedName other) {
		return this.attribute.equals(other.getAttribute()) && this.value.equals(other.getValue());
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Needs the attribute to be set, as with the two-argument constructor, since it is
	 * dereferenced directly.
	 */
	public boolean isCommonName() {
		return this.attribute.equals(COMMON_NAME);
	}

	public boolean isLocality() {
		return this.attribute.equals(LOCALITY);
	}

	public boolean isState() {
		return this.attribute.equals(STATE);
	}

	public boolean isOrganization() {
		return this.attribute.equals(ORGANIZATION);
	}

	public boolean isOrganizationalUnit() {
		return this.attribute.equals(ORGANIZATIONAL_UNIT);
	}

	public boolean isCountry() {
		return this.attribute.equals(COUNTRY);
	}

	public boolean isStreetAddress() {
		return this.attribute.equals(STREET_ADDRESS);
	}

	public boolean isDomainComponent() {
		return this.attribute.equals(DOMAIN_COMPONENT);
	}

	public boolean isUserId() {
		return this.attribute.equals(USER_ID);
	}

	@Override
	public String toString() {
		return "VinRDN [atribute=" + attribute + ", value=" + value + "]";
	}
}
