package com.zenbetra.vinaccess.vintoken.sdk.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDKFactory;
import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides utility methods to manage the SDK repository.
 * 
 *
 */
public class RepositoryManager {

	private static Logger LOG = LoggerFactory.getLogger(RepositoryManager.class);
	
	private RepositoryManager() {
		// Do nothing
	}
	
	/**
	 * Clears the given preferences file.
	 *
	 * @param context Application context.
	 */
	private static void clearPreferences(Context context, String preferencesFile) {
        // MODE_PRIVATE opens or creates the file for this app only.
        SharedPreferences prefs = context.getSharedPreferences(
                preferencesFile, Context.MODE_PRIVATE);
        // commit writes synchronously, so the data is gone before clearAll returns; its boolean
        // result is ignored.
        prefs.edit().clear().commit();
    }
	
	/**
	 * Clears the repository.
	 * 
	 * @param context
	 *			The context of the current application.
	 * @throws VinTokenException
	 *			Thrown if a problem occurs when deleting the repository.
	 */
	public static void clearAll(Context context) throws VinTokenException {
		LOG.info("Clearing local repository...");
		// Refuses to clear while the SDK is loaded, so that live in-memory tokens are not cut off
		// from their storage.
		if (VinTokenSDKFactory.isLoaded()) {
			LOG.error("Can not delete local repository because is being used");
			throw new VinTokenException(3711, 
					"Can not delete local repository because is being used");
		}
		
		// Token data and device data live in separate preference files, and each has to be
		// cleared.
		clearPreferences(context, "STORE_PREFS");
		LOG.debug("Token data was cleared successfully");
		clearPreferences(context, "UuidType");
		LOG.debug("Device data was cleared successfully");
	}
}
