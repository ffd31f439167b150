/*
 * Keeps the plugin's storage and serializer as shared singleton state that the commands read;
 * warmUp must run first, because reading an unset lateinit property throws.
 */
package com.rensatec.plugin.localstorage

import com.rensatec.plugin.localstorage.serializer.JsonSerializer
import com.rensatec.plugin.localstorage.serializer.Serializer
import com.rensatec.plugin.localstorage.storage.Storage

/**
 * Holds the dependencies of the plugin.
 */
object Injector {
    
    lateinit var storage: Storage
    
    lateinit var serializer: Serializer
    
    /**
     * Leaving out the serializer sets a JsonSerializer.
     */
    fun warmUp(storage: Storage, serializer: Serializer = JsonSerializer()) {
        this.storage = storage
        this.serializer = serializer
    }

}
