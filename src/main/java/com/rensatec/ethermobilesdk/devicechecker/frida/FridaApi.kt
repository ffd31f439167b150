/*
 * Reports whether Frida appears to be present, running both probes on the IO dispatcher. Fixed
 * paths under /data/local/tmp are checked for existence first. Only if none exists are the
 * /proc/<pid>/maps files of the app's processes scanned for the text "frida", which would show a
 * Frida library mapped into that process.
 */
package com.rensatec.ethermobilesdk.devicechecker.frida

import android.content.Context
import com.rensatec.ethermobilesdk.devicechecker.extension.getAppPid
import com.rensatec.ethermobilesdk.devicechecker.util.EtherFile
import com.rensatec.ethermobilesdk.devicechecker.util.EtherFileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FridaApi(
    private val context: Context
) {
    suspend fun isFridaDetected(): Boolean = withContext(Dispatchers.IO) {
        isFileDetected() || isPidCompromised()
    }

    /**
     * One matching process among those returned by getAppPid is enough to report injection.
     */
    internal fun isPidCompromised(): Boolean = context.getAppPid().any { isPidInjected(it) }

    internal fun isPidInjected(pid: Int): Boolean = EtherFile("/proc/${pid}/maps").let {
        EtherFileInputStream(it).contains(FRIDA)
    }

    internal fun isFileDetected(): Boolean = FILE_PATH.any { path -> EtherFile(path).exists() }

    companion object {
        const val FRIDA = "frida"

        const val DATA_LOCAL_TMP_DIR = "/data/local/tmp/"

        val FILE_PATH = listOf(
            "${DATA_LOCAL_TMP_DIR}${FRIDA}",
            "${DATA_LOCAL_TMP_DIR}${FRIDA}server",
            "${DATA_LOCAL_TMP_DIR}${FRIDA}-server",
            "${DATA_LOCAL_TMP_DIR}${"re.${FRIDA}"}.server/"
        )
    }
}
