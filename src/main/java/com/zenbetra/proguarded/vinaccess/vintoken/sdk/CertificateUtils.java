/*
 * Static helpers for X.509 certificates. They build a certificate from standard Base64 DER text,
 * pick subject alternative names of a given type, read the subject's common name, and render a
 * multi-line text dump of the main fields. Most failures surface as exceptions from the parsing
 * calls; getSubjectAltNames instead logs the problem and returns an empty list.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateUtils {

	private static final Logger logger = LoggerFactory.getLogger(CertificateUtils.class);
	
	private CertificateUtils() {		
	}

	/**
	 * Parses the subject's distinguished name with DistinguishedName and returns only its common
	 * name attribute.
	 */
	public static String getNormalizedSubject(X509Certificate cert) throws ParseException {
		X500Principal subjectDN = cert.getSubjectX500Principal();
		DistinguishedName distinguishedName = new DistinguishedName(subjectDN.getName());
		distinguishedName.parse();
		return distinguishedName.getCommonName();
	}

	/**
	 * Formatter renders a negative byte as its unsigned 8-bit value, so -1 becomes "ff" and each
	 * byte always yields exactly two lowercase hex digits.
	 */
	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(byte b: bytes) { 
			sb.append(String.format("%02x", b)); 
		}
		return sb.toString();
	}

	/**
	 * Decodes with the standard (not URL-safe) alphabet. IllegalArgumentException is wrapped so
	 * that callers only need to handle CertificateException.
	 */
	public static X509Certificate parseCertificate(String encodedBase64) throws CertificateException {
		if (encodedBase64 == null) {
			throw new CertificateException("Null certificate value");
		}
		try {
			byte[] decodedCert;
			decodedCert = Base642.decode(encodedBase64);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			return  (X509Certificate)cf.generateCertificate(
					new ByteArrayInputStream(decodedCert));
		} catch (IllegalArgumentException ex) {
			throw new CertificateException(ex);
		}
	}

	/**
	 * Each alternative name is a two-element list of an Integer type code and a value, and only
	 * entries whose code equals type are kept (2 selects DNS names). Both a parsing failure and a
	 * certificate without the extension yield an empty list.
	 */
	public static List<String> getSubjectAltNames(X509Certificate cert, int type) {
		List<String> retval = new ArrayList<>();
		Collection<List<?>> altNames;
		try {
			altNames = cert.getSubjectAlternativeNames();
		} catch (CertificateParsingException cpe) {
			logger.warn("Error parsing SubjectAltName in certificate: " + cert, cpe);
			return Collections.emptyList();
		}
		if(altNames == null)
			return Collections.emptyList();
		for (List<?> aNames : altNames) {
			if (type == ((Integer) aNames.get(0)).intValue()) {
				retval.add((String) aNames.get(1));
			}
		}
		return retval;
	}
	
	public static String describe(X509Certificate cert) {
		StringBuilder sb = new StringBuilder();
		sb.append("Certificate:");
		sb.append("\n\tData:");
		sb.append("\n\t\tVersion: " + cert.getVersion());
		sb.append("\n\t\tSerial Number: " + cert.getSerialNumber().toString());
		sb.append("\n\t\tSignature Algorithm: " + cert.getSigAlgName());
		sb.append("\n\t\tIssuer: " + cert.getIssuerX500Principal().toString());
		sb.append("\n\t\tValidity");
		sb.append("\n\t\t\tNot Before: " + cert.getNotBefore());
		sb.append("\n\t\t\tNot After: " + cert.getNotAfter());
		sb.append("\n\t\tSubject: " + cert.getSubjectX500Principal().toString());
		sb.append("\n\t\tSubject Alt Names: ");
		// If the alternative names cannot be parsed, the line is simply left empty and the rest of
		// the dump still follows.
		try {
			Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
			if (altNames != null && !altNames.isEmpty()) {
				sb.append(Arrays.toString(altNames.toArray()));
			}
		} catch (CertificateParsingException cpe) {
		}
		// The cast requires the certificate to carry an RSA public key.
		RSAPublicKey publicKey = (RSAPublicKey)cert.getPublicKey();
		sb.append("\n\t\tSubject Public Key Info:");
		sb.append("\n\t\t\tPublic Key Algorithm: " + publicKey.getAlgorithm());
		sb.append("\n\t\t\tRSA Public Key: (" + publicKey.getModulus().bitLength() + " bit)");
		// The modulus is printed in hex, without leading zeros.
		sb.append("\n\t\t\t\tModulus (" + publicKey.getModulus().bitLength() + " bit): " + publicKey.getModulus().toString(16));
		sb.append("\n\t\t\t\tExponent: " + publicKey.getPublicExponent());
		sb.append("\n\tSignature Algorithm: " + cert.getSigAlgName());
		sb.append("\n\t\t" + toHex(cert.getSignature()));
		return sb.toString();
	}

}
