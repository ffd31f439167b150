package com.rensatec.networkplugin.command.params

/**
 * The "multipart" field of the request params; no command sends multipart bodies yet.
 */
class Multipart
