/*
 * Runs the server half of an SRP-6 exchange on top of SRP6ServerCore, turning failed argument
 * checks into numeric UtilitiesSDKException codes. init validates N, g, the verifier v, the digest
 * ID and the random source. It must succeed before the other public methods, which otherwise fail
 * with -4260. calculateHashedSecret rebuilds the server state from caller-supplied values and
 * returns a digest of S. verifyClientEvidenceMessage recomputes the client proof through
 * SRP6VascoUtils and compares it.
 */
package com.cyvevex.digipass.sdk.utils.utilities.srp;

import bc.org.bouncycastle.crypto.CryptoException;
import bc.org.bouncycastle.util.BigIntegers;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6ServerCore;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6Formulas;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class SRP6VascoServer extends SRP6ServerCore {

	/**
	 * Set only at the end of a successful init.
	 */
	private boolean initialized = false;

	/**
	 * Rejects a null or zero verifier (-4256) and one over 256 unsigned bytes (-4257).
	 */
	private static void checkNonZeroValue(BigInteger i)
			throws UtilitiesSDKException {
		if (i == null || BigInteger.ZERO.equals(i))
			throw new UtilitiesSDKException(-4256);
		if (BigIntegers.asUnsignedByteArray(i).length > 256)
			throw new UtilitiesSDKException(-4257);
	}

	/**
	 * Same checks as the client-side value check, but with the server codes -4237, -4236 and
	 * -4238; zero and every multiple of N are rejected.
	 */
	private static void checkPublicValue(BigInteger B, BigInteger N)
			throws UtilitiesSDKException {
		if (B == null)
			throw new UtilitiesSDKException(-4237);
		if (BigInteger.ZERO.equals(B) || B.mod(N).equals(BigInteger.ZERO))
			throw new UtilitiesSDKException(-4236);
		if (BigIntegers.asUnsignedByteArray(B).length > 256)
			throw new UtilitiesSDKException(-4238);
	}

	public void init(BigInteger N, BigInteger g, BigInteger v, byte digestID,
			SecureRandom random) throws UtilitiesSDKException {
		// UtilitiesSDKException codes pass through unchanged; any other exception, including one
		// from super.init, maps to -4299.
		try {
			// validate the parameters
			SRP6VascoUtils.requireNonZeroSecret(N);
			SRP6VascoUtils.requireNonZero(g);
			checkNonZeroValue(v);
			SRP6VascoUtils.checkDigestId(digestID);
			if (random == null)
				throw new UtilitiesSDKException(-4258);

			super.init(N, g, v, SRP6VascoUtils.createDigest(digestID), random);
			initialized = true;
		} catch (UtilitiesSDKException e) {
			throw e;
		} catch (Exception e) {
			throw new UtilitiesSDKException(-4299);
		}

	}

	/**
	 * Adds only the initialization check; the credentials themselves come from the base class.
	 */
	@Override
	public BigInteger generateServerCredentials() throws UtilitiesSDKException {
		try {
			if (!initialized) {
				throw new UtilitiesSDKException(-4260);
			}
			return super.generateServerCredentials();
		} catch (UtilitiesSDKException e) {
			throw e;
		} catch (Exception e) {
			throw new UtilitiesSDKException(-4299);
		}

	}

	/**
	 * Returns the inherited privB, which calculateHashedSecret overwrites with its serverPrivate
	 * argument.
	 */
	public BigInteger getPrivB() {
		return privB;
	}

	public UtilitiesSDKCryptoResponse calculateHashedSecret(BigInteger v,
			BigInteger serverPrivate, BigInteger clientPublic) {
		// Errors are returned as response codes rather than thrown; only UtilitiesSDKException and
		// CryptoException are caught.
		try {
			if (!initialized) {
				throw new UtilitiesSDKException(-4260);
			}
			SRP6VascoUtils.checkGroupElement(v, N);
			checkPublicValue(serverPrivate, N);
			SRP6VascoUtils.checkNotMultiple(clientPublic, N);

			this.privB = serverPrivate;
			// pubB is the server public value k*v + g^b, and u is derived from the client value and
			// pubB, as on the client side.
			this.pubB = SRP6Formulas.calculateK(digest, N, g).multiply(v).add(g.modPow(serverPrivate, N)).mod(N);
			// pubA takes the result of SRP6Formulas.validatePublicValue, while u is hashed from
			// the raw clientPublic.
			this.pubA = SRP6Formulas.validatePublicValue(N, clientPublic);
			this.u = SRP6Formulas.calculateU(digest, N, clientPublic, pubB);
			// S is computed only after privB, pubB, pubA and u are all stored, and its unsigned
			// bytes are then hashed with the init digest.
			this.S = calculateS();

			return new UtilitiesSDKCryptoResponse(0,
					SRP6VascoUtils.hashBigIntegerWithDigest(digest, S));
		} catch (UtilitiesSDKException e) {
			return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
		} catch (CryptoException e) {
			return new UtilitiesSDKCryptoResponse(-4299);
		}
	}

	public boolean verifyClientEvidenceMessage(byte[] clientEvidence,
			BigInteger clientPublicValue, BigInteger serverPublicValue,
			byte[] K, byte[] salt, byte[] identity) throws UtilitiesSDKException {
		try {
			if (!initialized) {
				throw new UtilitiesSDKException(-4260);
			}
			SRP6VascoUtils.checkDigestLength(clientEvidence);
			SRP6VascoUtils.checkNotMultiple(clientPublicValue, N);
			SRP6VascoUtils.checkGroupElement(serverPublicValue, N);
			SRP6VascoUtils.checkHashLength(K);
			SRP6VascoUtils.checkSaltLength(salt);
			SRP6VascoUtils.checkIdentityLength(identity);

			// The proof is recomputed with the digest ID read back from the init digest and with N
			// and g from init, not from arguments.
			UtilitiesSDKCryptoResponse clientEvidenceResponse = SRP6VascoUtils
					.calculateClientEvidenceMessage(
							SRP6VascoUtils.getDigestId(digest), N, g,
							clientPublicValue, serverPublicValue, K, identity,
							salt);
			int ret = clientEvidenceResponse.getReturnCode();
			if (ret != 0)
				throw new UtilitiesSDKException(ret);

			byte[] clientEvidenceMessage = clientEvidenceResponse.getOutputData();

			// True only if both arrays have the same length and the same bytes.
			return Arrays.equals(clientEvidence, clientEvidenceMessage);
		} catch (UtilitiesSDKException e) {
			throw e;
		} catch (Exception e) {
			throw new UtilitiesSDKException(-4299);
		}
	}

}
