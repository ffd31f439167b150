package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import bc.org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;

/**
 * Computes the SRP-6 verifier v = g^x mod N, through BouncyCastle's SRP6VerifierGenerator.
 */
public class VerifierCalculator extends SRP6VerifierGenerator {
}
