package com.rensatec.ethermobilesdk.ethercore

/**
 * Marker for the clients an [EtherApi] builds.
 */
interface EtherClient
