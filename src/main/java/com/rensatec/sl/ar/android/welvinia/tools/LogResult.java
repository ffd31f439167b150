package com.rensatec.sl.ar.android.welvinia.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Log lines collected when a storage error happened.
 */
public class LogResult {

    private final List<String> lines = new ArrayList<>();

    public LogResult() {
    }

    void addLine(String line) {
        lines.add(line);
    }

    public List<String> getLines() {
        return lines;
    }
}
