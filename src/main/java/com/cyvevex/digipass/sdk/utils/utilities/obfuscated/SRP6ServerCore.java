package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import bc.org.bouncycastle.crypto.agreement.srp.SRP6Server;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;

import java.math.BigInteger;

/**
 * SRP-6 server core on BouncyCastle's SRP6Server; subclasses keep the values in privB, pubB and
 * pubA.
 */
public class SRP6ServerCore extends SRP6Server {

    protected BigInteger privB;
    protected BigInteger pubB;
    protected BigInteger pubA;

    @Override
    public BigInteger generateServerCredentials() throws UtilitiesSDKException {
        pubB = super.generateServerCredentials();
        privB = b;
        return pubB;
    }

    /** S = (A * v^u)^b mod N. */
    protected BigInteger calculateS() {
        return v.modPow(u, N).multiply(pubA).mod(N).modPow(privB, N);
    }
}
