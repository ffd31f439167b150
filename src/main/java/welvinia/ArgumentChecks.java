/*
 * Argument guards that either return the value unchanged, so a check can sit inside an assignment,
 * or throw ArgumentException whose message names the offending parameter.
 */
package welvinia;

import com.rensatec.sl.ar.android.storage.pss.exception.ArgumentException;

/**
 * Utilidades para la comprobación de argumentos.
 */
public class ArgumentChecks {

    public static <T> T requireNonNull(T argument, String name) throws ArgumentException {
        if (argument == null) {
            throw new ArgumentException(ErrorCode.ERR_NULL_PARAM,
                    "[" + name + "] must not be null");
        }
        return argument;
    }

    public static String requireNonBlank(String argument, String name) throws ArgumentException {
        // Whitespace-only text such as "   " trims to empty and is rejected exactly like null.
        if (argument == null || argument.trim().isEmpty()) {
            throw new ArgumentException(ErrorCode.ERR_INVALID_PARAM,
                    "[" + name + "] must contain valid text");
        }
        return argument;
    }
}
