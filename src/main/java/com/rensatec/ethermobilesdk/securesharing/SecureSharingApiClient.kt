/*
 * Wraps the shared storage of a WelviNia instance that is built when the client is constructed
 * from a config file; every operation hands its work straight to that storage and may throw
 * StorageException.
 */
package com.rensatec.ethermobilesdk.securesharing

import android.content.Context

import com.rensatec.ethermobilesdk.ethercore.EtherClient
import com.rensatec.sl.ar.android.welvinia.WelviNia
import com.rensatec.sl.ar.android.welvinia.exception.StorageException

class SecureSharingApiClient(context: Context, config: SecureSharingApiConfig): EtherClient {

    private val secureSharing = WelviNia.Builder(context)
        .setConfig(config.configFilePath ?: "signatureConfigSecureSharing.json")
        .create()

    /**
     * Every method below reads and writes this one shared area, which is fixed when the client is
     * created.
     */
    private val sharedStorage = secureSharing.storage.shared

    @Throws(StorageException::class)
    fun putValue(key: String, value: String) {
        sharedStorage.put(key, value)
    }

    @Throws(StorageException::class)
    fun getValue(key: String): String? {
        return sharedStorage[key]
    }

    @Throws(StorageException::class)
    fun containsKey(key: String): Boolean {
        return sharedStorage.contains(key)
    }

    @Throws(StorageException::class)
    fun removeValue(key: String){
        sharedStorage.remove(key)
    }

    @Throws(StorageException::class)
    fun clearAll(){
        sharedStorage.cleanAll()
    }

}
