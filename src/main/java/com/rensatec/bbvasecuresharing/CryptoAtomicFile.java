package com.rensatec.bbvasecuresharing;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an encrypted file whole or not at all: the content goes to "&lt;file&gt;.new", which replaces the
 * file on {@link #finishWrite()} and is dropped on {@link #failWrite()}.
 */
class CryptoAtomicFile {
    private static final String TAG = CryptoAtomicFile.class.getSimpleName();

    private final Crypto mCrypto;
    private final File mBaseName;
    private final File mNewName;
    private OutputStream mOutputStream;

    CryptoAtomicFile(Crypto crypto, File file) {
        mCrypto = crypto;
        mBaseName = file;
        mNewName = new File(file.getPath() + ".new");
    }

    /**
     * @param entityId entity the content is encrypted for; reading it needs the same entity.
     */
    OutputStream startWrite(String entityId) throws Exception {
        FileOutputStream fileStream = new FileOutputStream(mNewName);
        try {
            mOutputStream = mCrypto.getCipherOutputStream(fileStream, Entity.create(entityId));
        } catch (Exception e) {
            IOUtils.close(fileStream);
            throw e;
        }
        return mOutputStream;
    }

    void finishWrite() {
        try {
            mOutputStream.close();
            if (!mNewName.renameTo(mBaseName)) {
                throw new IOException("Cannot replace " + mBaseName);
            }
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage(), e);
            failWrite();
            throw new RuntimeException(e);
        }
    }

    void failWrite() {
        IOUtils.close(mOutputStream);
        mNewName.delete();
    }
}
