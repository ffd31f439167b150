/*
 * Built only through Builder. Its create() reads the named config asset, rejects it when the
 * signature is absent, and otherwise wraps a new MassSharedStorage in Storage. The resulting
 * object holds that one storage for its lifetime.
 */
package com.rensatec.sl.ar.android.welvinia;

import android.content.Context;

import com.rensatec.sl.ar.android.welvinia.exception.InitializationException;
import com.rensatec.sl.ar.android.welvinia.storage.mass.shared.MassSharedStorage;

import welvinia.AssetConfig;

/**
 * Entry point of the storage SDK: reads its config asset and opens the shared storage.
 */
public class WelviNia {

    private final Storage storage;

    private WelviNia(Storage storage) {
        this.storage = storage;
    }

    public Storage getStorage() {
        return storage;
    }

    /**
     * The storages the SDK offers.
     */
    public static class Storage {

        private final MassSharedStorage shared;

        Storage(MassSharedStorage shared) {
            this.shared = shared;
        }

        public MassSharedStorage getShared() {
            return shared;
        }
    }

    public static class Builder {

        private final Context context;
        private String configAsset;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfig(String assetName) {
            this.configAsset = assetName;
            return this;
        }

        /**
         * The config asset must parse and carry its signature file.
         */
        public WelviNia create() throws InitializationException {
            // Uses whatever name setConfig last stored; each create() call builds a fresh
            // AssetConfig and, on success, a fresh storage.
            AssetConfig config = new AssetConfig(context, configAsset);
            if (!config.isSignaturePresent()) {
                // The string code comes first; the null cause means the failure has no underlying
                // exception.
                throw new InitializationException("welvinia_config_verify_signature_not_found",
                        "Config file signature of [" + configAsset + "] is empty", null);
            }
            return new WelviNia(new Storage(new MassSharedStorage(context)));
        }
    }
}
