/*
 * With only two levels, CheckResult's isFailed and isSuccess are exact opposites.
 */
package com.rensatec.sl.ar.android.sslpinning.result;

public enum ResultLevel {
    OK,
    FAILED
}
