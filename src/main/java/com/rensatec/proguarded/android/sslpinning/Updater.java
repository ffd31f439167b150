/*
 * Contract for getting a SignedCatalog for the given client ServerParams.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;

public interface Updater {
	SignedCatalog update(ServerParams serverParams) throws SSLPinningException;
}
