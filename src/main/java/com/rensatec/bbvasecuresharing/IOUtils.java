package com.rensatec.bbvasecuresharing;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.cipher.NativeGCMCipherException;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.KeyStore;

/**
 * Utility methods for manipulate file and streams.
 */
class IOUtils {
    private static final String TAG = IOUtils.class.getSimpleName();

    /**
     * Open file into a folder on rootFolder. If folder or file don't exists will be created.
     *
     * @param rootFolder     root of file
     * @param folder         folder to open
     * @param fileNameOrPath file or path of file into folder
     * @return file opened
     */
    public static File openFile(@NonNull File rootFolder, @NonNull String folder, @NonNull String fileNameOrPath) throws IOException {
        File file;
        File folderFile;

        folderFile = new File(rootFolder + File.separator + folder);
        file = new File(folderFile, fileNameOrPath);

        if (!file.exists()) {
            if (!folderFile.exists() && !folderFile.mkdirs()) {
                throw new IOException();
            } else if (!file.createNewFile()) {
                throw new IOException();
            }
        }

        return file;
    }

    /**
     * Read from inputStream.
     *
     * @param inputStream inputSream to read
     * @return result
     */
    public static String read(@NonNull InputStream inputStream) throws Exception {
        int length;
        byte[] byteArray;
        ByteArrayOutputStream byteArrayOutputStream;

        byteArray = new byte[1024];
        byteArrayOutputStream = new ByteArrayOutputStream();

        while ((length = inputStream.read(byteArray)) != -1) {
            byteArrayOutputStream.write(byteArray, 0, length);
        }

        return byteArrayOutputStream.toString("UTF-8");
    }

    /**
     * Copy file source into target.
     *
     * @param source source file to copy into target
     * @param target target file
     */
    public static void copy(@NonNull File source, @NonNull File target) throws IOException {
        FileChannel src;
        FileChannel dst;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            fileInputStream = new FileInputStream(source);
            fileOutputStream = new FileOutputStream(target);
            src = fileInputStream.getChannel();
            dst = fileOutputStream.getChannel();
            src.transferTo(0, src.size(), dst);

            fileInputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            throw new IOException(e);
        } finally {
            close(fileInputStream);
            close(fileOutputStream);
        }
    }

    /**
     * Read secure storage file.
     *
     * @param secureSharingStorage file containing secure storage
     * @param crypto               class to decrypt
     * @param entityId             entity id
     * @return a @{@link Storage} with secure storage or a empty HashMap if the file is empty.
     */
    public static Storage readSecureStorage(@NonNull File secureSharingStorage, @NonNull Crypto crypto, @NonNull String entityId) throws Exception {
        InputStream inputStream = null;
        FileInputStream fileInputStream = null;

        try {
            if (secureSharingStorage.length() == 0) {
                return new Storage();
            }

            fileInputStream = new FileInputStream(secureSharingStorage);
            inputStream = crypto.getCipherInputStream(fileInputStream, Entity.create(entityId));

            return Storage.fromRaw(read(inputStream));
        } catch (CryptoInitializationException | KeyChainException | NativeGCMCipherException e) {
            Log.e(TAG, e.getMessage());
            throw new SecurityException();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new Exception();
        } finally {
            close(inputStream);
            close(fileInputStream);
        }
    }

    public static KeyStore loadKeyStore(@NonNull File file, @Nullable char[] storePass) throws Exception {
        FileInputStream fileInputStream = null;

        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            if (file.length() == 0) {
                keyStore.load(null, null);
            } else {
                fileInputStream = new FileInputStream(file);
                keyStore.load(fileInputStream, storePass);
            }

            return keyStore;
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage(), e);

            if (e.getMessage() != null && e.getMessage().equals("KeyStore integrity check failed.")) {
                throw new SecurityException();
            }

            throw new Exception();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);

            throw new Exception();
        } finally {
            close(fileInputStream);
        }
    }

    /**
     * Close closeable.
     * If close throw a IOException it will ignored.
     *
     * @param closeable closeable
     */
    public static void close(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Release file lock.If release throw a IOException it will ignored.
     *
     * @param fileLock fileLock
     */
    public static void release(FileLock fileLock) {
        if (fileLock != null && fileLock.isValid()) {
            try {
                fileLock.release();
            } catch (IOException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    }
}
