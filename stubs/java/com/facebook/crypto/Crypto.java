/*
 * Stand-in for Facebook Conceal (com.facebook.conceal:conceal), whose AAR works only through Android native
 * code. Only the members this program calls; AES-GCM through javax.crypto.
 */
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authenticated encryption bound to an {@link Entity}: version byte, cipher id, IV, then the AES-GCM text
 * and tag; the header and the entity are authenticated too.
 */
public class Crypto {
    private static final byte VERSION = 1;
    private static final byte CIPHER_ID = 2;

    private final KeyChain mKeyChain;
    private final CryptoConfig mConfig = CryptoConfig.KEY_256;

    public Crypto(KeyChain keyChain) {
        mKeyChain = keyChain;
    }

    public byte[] encrypt(byte[] plainText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        byte[] iv = mKeyChain.getNewIV();
        byte[] text = run(Cipher.ENCRYPT_MODE, iv, entity, plainText, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(VERSION);
        out.write(CIPHER_ID);
        out.write(iv);
        out.write(text);
        return out.toByteArray();
    }

    public byte[] decrypt(byte[] cipherText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        int header = 2 + mConfig.ivLength;
        if (cipherText.length < header + mConfig.tagLength || cipherText[0] != VERSION || cipherText[1] != CIPHER_ID) {
            throw new IOException("Unexpected crypto header");
        }
        byte[] iv = new byte[mConfig.ivLength];
        System.arraycopy(cipherText, 2, iv, 0, iv.length);
        return run(Cipher.DECRYPT_MODE, iv, entity, cipherText, header);
    }

    /** Encrypts what is written, to the stream, when the returned stream is closed. */
    public OutputStream getCipherOutputStream(final OutputStream cipherStream, final Entity entity) {
        // Buffers everything in memory and writes nothing to cipherStream until close, then writes
        // the whole encrypted block at once; Conceal's own stream writes the header first and
        // encrypts as data arrives.
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                try {
                    cipherStream.write(encrypt(toByteArray(), entity));
                } catch (KeyChainException | CryptoInitializationException e) {
                    throw new IOException(e);
                } finally {
                    cipherStream.close();
                }
            }
        };
    }

    /** Reads and decrypts the whole stream. */
    public InputStream getCipherInputStream(InputStream cipherStream, Entity entity)
            throws IOException, CryptoInitializationException, KeyChainException {
        // Reads the whole input and decrypts it before returning, so a tag mismatch throws here;
        // Conceal's own stream decrypts while it is read and checks the tag at the end of the
        // stream.
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = cipherStream.read(buffer)) != -1; ) {
            in.write(buffer, 0, n);
        }
        return new ByteArrayInputStream(decrypt(in.toByteArray(), entity));
    }

    private byte[] run(int mode, byte[] iv, Entity entity, byte[] data, int offset)
            throws KeyChainException, CryptoInitializationException, IOException {
        byte[] key = mKeyChain.getCipherKey();
        if (key.length != mConfig.keyLength) {
            throw new KeyChainException("Key should be " + mConfig.keyLength + " bytes long but is " + key.length);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(mConfig.tagLength * 8, iv));
            cipher.updateAAD(new byte[]{VERSION, CIPHER_ID});
            cipher.updateAAD(entity.getBytes());
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (AEADBadTagException e) {
            throw new IOException("GCM tag mismatch", e);
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }
}
