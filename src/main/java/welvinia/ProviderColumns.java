/*
 * Column names for the provider info table, added to the BaseColumns names.
 */
package welvinia;

import android.provider.BaseColumns;

/**
 * Provider info columns.
 * 
 */
public class ProviderColumns implements BaseColumns {

	public static String PROVIDER_NAME = "providerName";
	public static String PRIORITY = "priority";
}
