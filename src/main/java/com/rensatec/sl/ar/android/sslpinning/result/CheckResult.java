/*
 * Immutable once built. SSLChecker returns the shared OK instance on success and a FAILED result
 * with a code otherwise.
 */
package com.rensatec.sl.ar.android.sslpinning.result;

/**
 * The outcome of a pinning or host check: its level, a code and a message.
 */
public class CheckResult {

    /**
     * One instance serves every OK() call, with level OK and code 0.
     */
    private static final CheckResult OK = new CheckResult(ResultLevel.OK, 0, "OK");

    private final ResultLevel level;
    private final int code;
    private final String msg;
    private final Throwable innerCause;

    public CheckResult(final ResultLevel level, final int code, final String msg) {
        this(level, code, msg, null);
    }

    public CheckResult(final ResultLevel level, final int code, final String msg, final Throwable innerCause) {
        this.level = level;
        this.code = code;
        this.msg = msg;
        this.innerCause = innerCause;
    }

    public static CheckResult OK() {
        return OK;
    }

    public boolean isFailed() {
        return level == ResultLevel.FAILED;
    }

    public boolean isSuccess() {
        return level == ResultLevel.OK;
    }

    public int getCode() {
        return code;
    }

    public Throwable getInnerCause() {
        return innerCause;
    }

    @Override
    public String toString() {
        // For example, "FAILED [702] Server certificates unavailable"; the inner cause is left
        // out.
        return level + " [" + code + "] " + msg;
    }
}
