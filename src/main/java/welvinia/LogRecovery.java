/*
 * Collects application logs on behalf of a failed operation; ProviderDiscovery.discoverProviders
 * calls it after its last attempt so the result can travel inside the exception it throws.
 */
package welvinia;

import android.util.Log;

import com.rensatec.sl.ar.android.welvinia.exception.WelviNiaRuntimeException;
import com.rensatec.sl.ar.android.welvinia.tools.LogCollector;
import com.rensatec.sl.ar.android.welvinia.tools.LogResult;

import java.io.IOException;

/**
 * Recuperación de los logs de la aplicación.
 */
public class LogRecovery {

    public static LogResult recoverLogs(Exception originalException) {
        try {
            return LogCollector.collect(2000);
        } catch (IOException ioe) {
            Log.e("LogRecover", "Cannot get logs: " + ioe.getMessage()
                    + ". Original exception: " + originalException.getMessage());
            // When the logs cannot be read, the original exception becomes the cause and the log
            // result passed along is null.
            throw new WelviNiaRuntimeException("welvinia_storage_cannot_get_log",
                    "Cannot get logs: " + ioe.getMessage() + ". Original exception: "
                            + originalException.getMessage(), null, originalException);
        }
    }
}
