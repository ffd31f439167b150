/*
 * Runs logcat with -d, which dumps and exits so readLine reaches end of stream, and with -t to get
 * only the last maxLines lines, copying each line into a new LogResult.
 */
package com.rensatec.sl.ar.android.welvinia.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the recent lines of this process's logcat.
 */
public class LogCollector {

    private LogCollector() {
    }

    public static LogResult collect(int maxLines) throws IOException {
        Process process = Runtime.getRuntime().exec(
                new String[]{"logcat", "-d", "-t", String.valueOf(maxLines)});
        LogResult result = new LogResult();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                result.addLine(line);
            }
        } finally {
            // Destroyed in finally so the child process ends even when reading fails.
            process.destroy();
        }
        return result;
    }
}
