package com.rensatec.ethermobilesdk.ethercore

/**
 * Marks the client an [EtherApi] builds.
 */
interface EtherClient
