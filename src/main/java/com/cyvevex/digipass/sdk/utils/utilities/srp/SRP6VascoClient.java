/*
 * Runs the client half of an SRP-6 exchange on top of SRP6ClientCore, turning failed argument
 * checks into numeric UtilitiesSDKException codes. A successful init must come first, because
 * every other public method checks the flag it sets. calculateHashedSecret loads caller-supplied
 * values into the inherited fields, has the base class compute S and returns a digest of it.
 * verifyServerEvidenceMessage recomputes the server proof through SRP6VascoUtils and compares it.
 */
package com.cyvevex.digipass.sdk.utils.utilities.srp;

import bc.org.bouncycastle.crypto.CryptoException;
import bc.org.bouncycastle.util.BigIntegers;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6ClientCore;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6Formulas;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class SRP6VascoClient extends SRP6ClientCore {

	private boolean initialized = false;

	/**
	 * Rejects a null value (-4243), zero or any multiple of N (-4242), and a value over 256
	 * unsigned bytes (-4244); a 2048-bit value is exactly 256 bytes and passes.
	 */
	private static void checkPublicValue(BigInteger A, BigInteger N)
			throws UtilitiesSDKException {
		if (A == null)
			throw new UtilitiesSDKException(-4243);

		if (BigInteger.ZERO.equals(A) || A.mod(N).equals(BigInteger.ZERO))
			throw new UtilitiesSDKException(-4242);

		if (BigIntegers.asUnsignedByteArray(A).length > 256)
			throw new UtilitiesSDKException(-4244);

	}

	/**
	 * Requires exactly 32 bytes, so an evidence array of any other size fails with -4253.
	 */
	private static void checkEvidenceLength(byte[] evidence)
			throws UtilitiesSDKException {
		if (evidence == null)
			throw new UtilitiesSDKException(-4252);
		if (evidence.length != 32)
			throw new UtilitiesSDKException(-4253);
	}

	public void init(BigInteger N, BigInteger g, byte digestID,
			SecureRandom random) throws UtilitiesSDKException {
		// Specific UtilitiesSDKException codes are rethrown unchanged; any other exception from
		// the checks or super.init becomes -4299.
		try {
			// Validate parameters.
			SRP6VascoUtils.requireNonZeroSecret(N);
			SRP6VascoUtils.requireNonZero(g);
			SRP6VascoUtils.checkDigestId(digestID);
			if (random == null)
				throw new UtilitiesSDKException(-4258);

			super.init(N, g, SRP6VascoUtils.createDigest(digestID), random);

			// Set only after super.init returns, so a failed init leaves later calls failing with
			// -4259.
			initialized = true;
		} catch (UtilitiesSDKException e) {
			throw e;
		} catch (Exception e) {
			throw new UtilitiesSDKException(-4299);
		}

	}

	public BigInteger getPrivA() {
		return privA;
	}

	public BigInteger generateClientCredentials() throws UtilitiesSDKException {
		try {
			if (!initialized) {
				throw new UtilitiesSDKException(-4259);
			}
			// Replaces any earlier privA and pubA, so getPrivA then returns this new private
			// value.
			privA = selectPrivateValue();
			pubA = g.modPow(privA, N);
			return pubA;
		} catch (UtilitiesSDKException e) {
			throw e;
		} catch (Exception e) {
			throw new UtilitiesSDKException(-4299);
		}
	}

	public UtilitiesSDKCryptoResponse calculateHashedSecret(
			BigInteger serverPublic, BigInteger clientPublic,
			BigInteger clientPrivate, byte[] salt, byte[] identity,
			byte[] password) {
		// Failures come back as a response carrying the error code rather than as an exception;
		// only UtilitiesSDKException and CryptoException are caught here.
		try {
			if (!initialized) {
				throw new UtilitiesSDKException(-4259);
			}
			SRP6VascoUtils.checkGroupElement(serverPublic, N);
			SRP6VascoUtils.checkNotMultiple(clientPublic, N);
			checkPublicValue(clientPrivate, N);
			SRP6VascoUtils.checkSaltLength(salt);
			SRP6VascoUtils.checkIdentityLength(identity);
			SRP6VascoUtils.checkPasswordLength(password);

			// Caller values replace any from generateClientCredentials, and all fields are set
			// before calculateSecret so it runs on them.
			this.privA = clientPrivate;
			this.pubA = clientPublic;
			this.x = SRP6Formulas.calculateX(digest, N, salt, identity, password);
			calculateSecret(serverPublic);

			// S is hashed as its unsigned big-endian bytes with the digest chosen in init.
			return new UtilitiesSDKCryptoResponse(0,
					SRP6VascoUtils.hashBigIntegerWithDigest(digest, S));
		} catch (UtilitiesSDKException e) {
			return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
		} catch (CryptoException e) {
			return new UtilitiesSDKCryptoResponse(-4299);
		}
	}

	public boolean verifyServerEvidenceMessage(byte[] serverEvidence,
			byte[] clientEvidence, BigInteger clientPublicValue, byte[] K)
			throws UtilitiesSDKException {
		try {
			if (!initialized) {
				throw new UtilitiesSDKException(-4259);
			}
			checkEvidenceLength(serverEvidence);
			SRP6VascoUtils.checkDigestLength(clientEvidence);
			SRP6VascoUtils.checkNotMultiple(clientPublicValue, N);
			SRP6VascoUtils.checkHashLength(K);

			// The digest ID is read back from the digest built in init, so the recomputed proof
			// uses the same algorithm.
			UtilitiesSDKCryptoResponse serverEvidenceResponse = SRP6VascoUtils
					.calculateServerEvidenceMessage(
							SRP6VascoUtils.getDigestId(digest), clientEvidence,
							clientPublicValue, K);
			int ret = serverEvidenceResponse.getReturnCode();
			if (ret != 0)
				throw new UtilitiesSDKException(ret);

			byte[] serverEvidenceMessage = serverEvidenceResponse.getOutputData();

			// Arrays.equals is true only when both arrays have equal length and equal bytes.
			return Arrays.equals(serverEvidence, serverEvidenceMessage);
		} catch (UtilitiesSDKException e) {
			throw e;
		} catch (Exception e) {
			throw new UtilitiesSDKException(-4299);
		}
	}

}
