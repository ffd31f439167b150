package com.cyvevex.digipass.sdk.utils.utilities.srp;

import bc.org.bouncycastle.crypto.Digest;
import bc.org.bouncycastle.crypto.digests.MD5Digest;
import bc.org.bouncycastle.crypto.digests.SHA1Digest;
import bc.org.bouncycastle.crypto.digests.SHA256Digest;
import bc.org.bouncycastle.util.BigIntegers;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6Formulas;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.VerifierCalculator;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public final class SRP6VascoUtils extends SRP6Formulas {

	private SRP6VascoUtils() {
		// Do not allow to get an instance of SRP6VascoUtils.
	}

	/**
	 * Ids 1, 2 and 3 select MD5, SHA-1 and SHA-256; the default branch can only see 3 because the
	 * id was checked first.
	 */
	static Digest createDigest(byte id) throws UtilitiesSDKException {
		checkDigestId(id);
		switch (id) {
		case 1:
			return new MD5Digest();
		case 2:
			return new SHA1Digest();
		default:
			return new SHA256Digest();
		}
	}

	/**
	 * Inverse of createDigest; any other Digest type is rejected with -4201.
	 */
	static byte getDigestId(Digest digest) throws UtilitiesSDKException {
		byte id = 0;
		if (digest instanceof MD5Digest) {
			id = 1;
		} else if (digest instanceof SHA1Digest) {
			id = 2;
		} else if (digest instanceof SHA256Digest) {
			id = 3;
		} else {
			throw new UtilitiesSDKException(-4201);
		}
		return id;
	}

	static void checkDigestId(byte id) throws UtilitiesSDKException {
		if (id != 1 && id != 2 && id != 3)
			throw new UtilitiesSDKException(-4201);
	}

	static void requireNonZero(BigInteger i) throws UtilitiesSDKException {
		if (i == null || BigInteger.ZERO.equals(i))
			throw new UtilitiesSDKException(-4245);
	}

	static void requireNonZeroSecret(BigInteger i) throws UtilitiesSDKException {
		if (i == null || BigInteger.ZERO.equals(i))
			throw new UtilitiesSDKException(-4246);
	}

	static void checkIdentityLength(byte[] identity) throws UtilitiesSDKException {
		if (UtilitiesSDK.isNullOrEmpty(identity))
			throw new UtilitiesSDKException(-4247);
		// Lengths outside 4 to 64 give -4248; null or empty arrays give -4247 first.
		if (identity.length > 64 || identity.length < 4)
			throw new UtilitiesSDKException(-4248);
	}

	static void checkPasswordLength(byte[] password)
			throws UtilitiesSDKException {
		if (UtilitiesSDK.isNullOrEmpty(password))
			throw new UtilitiesSDKException(-4254);
		if (password.length > 64 || password.length < 4)
			throw new UtilitiesSDKException(-4255);
	}

	static void checkSaltLength(byte[] salt) throws UtilitiesSDKException {
		if (UtilitiesSDK.isNullOrEmpty(salt))
			throw new UtilitiesSDKException(-4211);
		// Any length other than 16 gives -4249.
		if (salt.length != 16)
			throw new UtilitiesSDKException(-4249);
	}

	static void checkBigIntegerRange(BigInteger i) throws UtilitiesSDKException {
		if (i == null)
			throw new UtilitiesSDKException(-4240);
		if (BigInteger.ZERO.equals(i))
			throw new UtilitiesSDKException(-4239);
		if (BigIntegers.asUnsignedByteArray(i).length > 256)
			throw new UtilitiesSDKException(-4241);
	}

	static void checkNotMultiple(BigInteger key, BigInteger N)
			throws UtilitiesSDKException {
		checkBigIntegerRange(key);
		// A value that is a multiple of N shares error code -4239 with the zero case.
		if (key.mod(N).equals(BigInteger.ZERO))
			throw new UtilitiesSDKException(-4239);
	}

	static void checkGroupElement(BigInteger key, BigInteger N)
			throws UtilitiesSDKException {
		if (key == null)
			throw new UtilitiesSDKException(-4234);
		if (BigIntegers.asUnsignedByteArray(key).length > 256)
			throw new UtilitiesSDKException(-4235);
		// Zero or any multiple of N, including N itself, is rejected after the size check.
		if (BigInteger.ZERO.equals(key) || (key.mod(N).equals(BigInteger.ZERO)))
			throw new UtilitiesSDKException(-4233);
	}

	static void checkHashLength(byte[] hash) throws UtilitiesSDKException {
		if (UtilitiesSDK.isNullOrEmpty(hash))
			throw new UtilitiesSDKException(-4203);
		// Exactly 32 bytes is required, matching SHA-256 output.
		if (hash.length != 32)
			throw new UtilitiesSDKException(-4204);
	}

	static void checkDigestLength(byte[] a) throws UtilitiesSDKException {
		if (a == null)
			throw new UtilitiesSDKException(-4250);
		if (a.length != 32)
			throw new UtilitiesSDKException(-4251);
	}

	private static void checkEvidenceLength(byte[] a, byte id)
			throws UtilitiesSDKException {
		if (a == null)
			throw new UtilitiesSDKException(-4250);
		if (a.length != createDigest(id).getDigestSize())
			throw new UtilitiesSDKException(-4251);
	}

	private static byte[] hashWithDigestId(byte id, byte[] data)
			throws UtilitiesSDKException {
		UtilitiesSDKCryptoResponse response = UtilitiesSDK.hash(id, data);
		int ret = response.getReturnCode();
		// A non-zero code from the hash call is rethrown so callers return that code unchanged.
		if (ret != 0)
			throw new UtilitiesSDKException(ret);

		return response.getOutputData();
	}

	private static byte[] hashWithDigest(Digest digest, byte[] data)
			throws UtilitiesSDKException {
		return hashWithDigestId(getDigestId(digest), data);
	}

	private static byte[] hashBigIntegerWithDigestId(byte id, BigInteger n)
			throws UtilitiesSDKException {
		return hashWithDigestId(id, BigIntegers.asUnsignedByteArray(n));
	}

	static byte[] hashBigIntegerWithDigest(Digest digest, BigInteger n)
			throws UtilitiesSDKException {
		return hashWithDigest(digest, BigIntegers.asUnsignedByteArray(n));
	}

	/**
	 * The result has the length of the shorter input; trailing bytes of the longer one are
	 * dropped, e.g. 16 and 20 bytes give 16.
	 */
	private static byte[] xorBytes(final byte[] a, final byte[] b) {
		final int minlength = Math.min(a.length, b.length);
		byte[] result = new byte[minlength];
		for (int i = 0; i < minlength; i++) {
			byte x = a[i];
			byte y = b[i];
			result[i] = (byte) (x ^ y);
		}
		return result;
	}

	/**
	 * Calculates the v value.
	 * 
	 * @param digestID
	 *            The digest ID.
	 * @param N
	 *            The N value.
	 * @param g
	 *            The g value.
	 * @param s
	 *            The salt.
	 * @param i
	 *            The identity (the user id).
	 * @param p
	 *            The password.
	 * @return The v value.
	 * @throws UtilitiesSDKException
	 *             If one of the parameters is not valid.
	 */
	public static BigInteger calculateV(byte digestID, BigInteger N,
			BigInteger g, byte[] s, byte[] i, byte[] p)
			throws UtilitiesSDKException {
		try {
			checkDigestId(digestID);
			requireNonZeroSecret(N);
			requireNonZero(g);
			// The salt must be 16 bytes, while the identity and password must each be 4 to 64
			// bytes.
			checkSaltLength(s);
			checkIdentityLength(i);
			checkPasswordLength(p);

			VerifierCalculator verifierCalculator = new VerifierCalculator();
			verifierCalculator.init(N, g, SRP6VascoUtils.createDigest(digestID));

			return verifierCalculator.generateVerifier(s, i, p);
		} catch (UtilitiesSDKException e) {
			throw e;
		} catch (Exception e) {
			throw new UtilitiesSDKException(-4299);
		}
	}

	/**
	 * Generates the client evidence message.
	 * 
	 * @param digestID
	 *            The digest ID.
	 * @param N
	 *            The N number.
	 * @param g
	 *            The g number.
	 * @param A
	 *            The client public value.
	 * @param B
	 *            The server public value.
	 * @param K
	 *            The session key.
	 * @param i
	 *            The identity (the user id).
	 * @param s
	 *            The salt.
	 * @return The client evidence message.
	 */
	public static UtilitiesSDKCryptoResponse calculateClientEvidenceMessage(
			byte digestID, BigInteger N, BigInteger g, BigInteger A,
			BigInteger B, byte[] K, byte[] i, byte[] s) {
		try {
			checkDigestId(digestID);
			requireNonZeroSecret(N);
			requireNonZero(g);
			checkNotMultiple(A, N);
			checkGroupElement(B, N);
			checkHashLength(K);
			checkIdentityLength(i);
			checkSaltLength(s);

			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] downstream = hashBigIntegerWithDigestId(digestID, N);
			byte[] upstream = hashBigIntegerWithDigestId(digestID, g);
			// Both hashes come from the same digest, so here they have equal length and nothing is
			// dropped.
			byte[] downAndUp = xorBytes(downstream, upstream);
			// The order of writes defines the evidence value: the N and g hash XOR, identity hash,
			// salt, A, B, then K; both sides must use the same order.
			buf.write(downAndUp);

			byte[] identityHash = hashWithDigestId(digestID, i);
			buf.write(identityHash);
			buf.write(s);

			// A and B are written as minimal unsigned bytes without padding to N's length, so a
			// value with a leading zero byte gives a shorter input.
			byte[] xA = BigIntegers.asUnsignedByteArray(A);
			buf.write(xA);

			byte[] xB = BigIntegers.asUnsignedByteArray(B);
			buf.write(xB);

			buf.write(K);

			byte[] mm = hashWithDigestId(digestID, buf.toByteArray());
			return new UtilitiesSDKCryptoResponse(0, mm);
		} catch (UtilitiesSDKException e) {
			return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
		} catch (Exception e) {
			return new UtilitiesSDKCryptoResponse(-4299);
		}
	}

	/**
	 * Generates the server evidence message.
	 * 
	 * @param digestID
	 *            The digest ID.
	 * @param M
	 *            The client evidence message.
	 * @param A
	 *            The client public value.
	 * @param K
	 *            The session key.
	 * @return The server evidence message.
	 */
	public static UtilitiesSDKCryptoResponse calculateServerEvidenceMessage(
			byte digestID, byte[] M, BigInteger A, byte[] K) {
		try {
			checkDigestId(digestID);
			checkEvidenceLength(M, digestID);
			checkBigIntegerRange(A);
			checkHashLength(K);

			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// The server evidence hashes A, then the client evidence M, then K.
			byte[] xA = BigIntegers.asUnsignedByteArray(A);
			buf.write(xA);
			buf.write(M);
			buf.write(K);

			byte[] mm = hashWithDigestId(digestID, buf.toByteArray());
			return new UtilitiesSDKCryptoResponse(0, mm);
		} catch (UtilitiesSDKException e) {
			return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
		} catch (Exception e) {
			return new UtilitiesSDKCryptoResponse(-4299);
		}
	}

	/**
	 * This method derives a new key from the SRP secret key, based on a label,
	 * using an HMAC over fixed input data that contains the label.
	 * 
	 * @param K
	 *            The session key.
	 * @param label
	 *            The derivation label.
	 * @return The derived key.
	 */
	public static UtilitiesSDKCryptoResponse deriveKey(byte[] K, byte label) {
		try {
			// K must be exactly 32 bytes.
			checkHashLength(K);
			// The input is 01 00, the label, 00, 00 01, giving 6 bytes in all; for label 5 it is
			// 01 00 05 00 00 01.
			byte[] fixedInputData1 = { 0x01, 0x00 };
			byte[] fixedInputData2 = { 0x00, 0x01 };

			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			buf.write(fixedInputData1);
			buf.write(label);
			buf.write(0x00);
			buf.write(fixedInputData2);

			// Id 3 selects SHA-256 as the HMAC digest, whatever digest the SRP exchange used; K is
			// the HMAC key.
			return UtilitiesSDK.hmac((byte) 3, buf.toByteArray(), K);
		} catch (UtilitiesSDKException e) {
			return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
		} catch (Exception e) {
			return new UtilitiesSDKCryptoResponse(-4299);
		}
	}
}
