package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import bc.org.bouncycastle.crypto.agreement.srp.SRP6Util;

/**
 * SRP-6 formulas (x, u, public value check), as BouncyCastle's SRP6Util gives them.
 */
public class SRP6Formulas extends SRP6Util {
}
