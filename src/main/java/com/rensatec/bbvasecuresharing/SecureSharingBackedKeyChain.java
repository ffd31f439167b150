package com.rensatec.bbvasecuresharing;

import androidx.annotation.NonNull;

import com.facebook.android.crypto.keychain.FixedSecureRandom;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

/**
 * KeyChain backed by a fixed key, with methods from the KeyChain Interface implemented
 */
class SecureSharingBackedKeyChain implements KeyChain {
    private final SecureRandom mSecureRandom;
    private final byte[] mKey;

    /**
     * New key chain.
     *
     * @param key key
     */
    public SecureSharingBackedKeyChain(@NonNull byte[] key) {
        mSecureRandom = new FixedSecureRandom();
        mKey = key;
    }

    /**
     * Get cipher key.
     *
     * @return cipher key
     */
    @Override
    @NonNull
    public byte[] getCipherKey() throws KeyChainException {
        return mKey;
    }

    /**
     * Get mac key.
     *
     * @return mac key
     */
    @NonNull
    @Override
    public byte[] getMacKey() throws KeyChainException {
        return new byte[0];
    }

    /**
     * Get new IV.
     *
     * @return IV
     */
    @Override
    @NonNull
    public byte[] getNewIV() throws KeyChainException {
        byte[] b = new byte[CryptoConfig.KEY_256.ivLength];

        mSecureRandom.nextBytes(b);

        return b;
    }

    /**
     * Destroy keys
     */
    @Override
    public void destroyKeys() {
    }

}
