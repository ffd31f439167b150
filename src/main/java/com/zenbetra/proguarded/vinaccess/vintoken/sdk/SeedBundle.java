/*
 * Groups the key material, token header and hex-encoded encrypted seed taken from a server result;
 * decryptSeed recovers the seed with an RSA private key.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.security.interfaces.RSAPrivateKey;

public class SeedBundle {
	
	private KeyMaterial keyMaterial;
	private TokenHeader tokenHeader;
	private String seed;
	
	public SeedBundle(KeyMaterial keyMaterial,
			TokenHeader tokenHeader, String seed) {
		this.keyMaterial = keyMaterial;
		this.tokenHeader = tokenHeader;
		this.seed = seed;
	}
	
	public KeyMaterial getKeyMaterial() {
		return keyMaterial;
	}
		
	
	public String decryptSeed(RSAPrivateKey privateKey) throws RegistrationTimeoutException {
		byte[] seedArray;
		try {
			// The hex seed is decoded to bytes and RSA-decrypted with PKCS#1 v1.5 padding; bad hex
			// and cipher failures are both rethrown as RegistrationTimeoutException, with bad hex
			// given code 3144.
			seedArray = CryptoUtils.cipher(CodecUtils.fromHex(seed), privateKey, "RSA/ECB/PKCS1Padding", null, false);
		} catch (NumberFormatException nfe) {
			throw new RegistrationTimeoutException(3144, "Invalid seed format", nfe);
		} catch (TokenStoreException tse) {
			throw new RegistrationTimeoutException(tse);
		}
		// The decrypted bytes are re-encoded as hex, with the case flag set to true.
		return CodecUtils.toHexWithCase(seedArray, true);
	}
	
	public TokenHeader getTokenHeader() {
		return tokenHeader;
	}

}
