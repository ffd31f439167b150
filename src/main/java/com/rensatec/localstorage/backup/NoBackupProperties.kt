/*
 * Keeps a small Properties file in the app's no-backup directory, named from the given filename
 * plus a fixed suffix. The constructor creates the file if it is missing and loads its contents.
 * Each set rewrites the whole file. reset clears every entry and records the current time as the
 * first-boot marker, and isEmpty only checks whether that marker exists.
 */
package com.rensatec.localstorage.backup

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Properties

class NoBackupProperties(context: Context, filename: String) {

    private val file: File
    private val properties: Properties

    init {
        val noBackupDir = context.noBackupFilesDir.path + File.separator
        file = retrievePropertiesFile(noBackupDir, "$filename.$PROPERTIES_FILE_NAME_BASE")
        properties = Properties()

        if (file.exists()) {
            FileInputStream(file).use {
                properties.load(it)
            }
        }
    }

    /**
     * Stores every property, not just this one, overwriting the file's earlier contents.
     */
    fun set(key: String, value: String) {
        properties.setProperty(key, value)
        FileOutputStream(file).use {
            properties.store(it, null)
        }
    }

    fun reset() {
        properties.clear()
        set(PROPERTY_KEY_FIRST_BOOT, Calendar.getInstance().timeInMillis.toString())
    }

    fun isEmpty() = !properties.containsKey(PROPERTY_KEY_FIRST_BOOT)

    private fun retrievePropertiesFile(path: String, filename: String): File {
        val directory = File(path)
        directory.mkdirs()
        val file = File(directory.path, filename)
        // createNewFile leaves an existing file untouched, so earlier properties survive.
        file.createNewFile()

        return file
    }

    companion object {
        private const val PROPERTIES_FILE_NAME_BASE = "boot.properties"
        private const val PROPERTY_KEY_FIRST_BOOT = "first_boot"
    }
}
