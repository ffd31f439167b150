package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import bc.org.bouncycastle.crypto.CryptoException;
import bc.org.bouncycastle.crypto.agreement.srp.SRP6Client;

import java.math.BigInteger;

/**
 * SRP-6 client core on BouncyCastle's SRP6Client; subclasses keep the private and public values
 * in privA and pubA.
 */
public class SRP6ClientCore extends SRP6Client {

    protected BigInteger privA;
    protected BigInteger pubA;

    /** Computes S from x, privA and pubA and the server's public value. */
    @Override
    public BigInteger calculateSecret(BigInteger serverB) throws CryptoException {
        a = privA;
        A = pubA;
        return super.calculateSecret(serverB);
    }
}
