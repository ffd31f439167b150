package com.rensatec.ethermobilesdk.devicechecker.util

import java.io.FileInputStream
import java.io.IOException

/**
 * Reads an EtherFile; each call opens the file and closes it again.
 */
class EtherFileInputStream(private val file: EtherFile) {

    /**
     * Fills bytes from the start of the file. Throws when the file cannot be opened.
     */
    fun readAndClose(bytes: ByteArray) {
        FileInputStream(file).use { it.read(bytes) }
    }

    /**
     * True when a line of the file contains text; an unreadable file contains nothing.
     */
    fun contains(text: String): Boolean = try {
        FileInputStream(file).bufferedReader().use { reader -> reader.lineSequence().any { it.contains(text) } }
    } catch (e: IOException) {
        false
    }
}
