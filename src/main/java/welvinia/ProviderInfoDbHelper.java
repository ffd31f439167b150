/*
 * Extends the key-value database helper so the same keyvalue.db also holds a provInfo table that
 * maps each provider name to an integer priority.
 */
package welvinia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

public class ProviderInfoDbHelper extends KeyValueDbHelper {

	public ProviderInfoDbHelper(Context context) {
		super(context);
	}

	/**
	 * Creates the provider info table.
	 */
	private static void createProviderInfoTable(SQLiteDatabase db) {

		// Table schema
		LinkedHashMap<String, String> columns = new LinkedHashMap<>();
		columns.put(ProviderColumns.PROVIDER_NAME, "TEXT PRIMARY KEY");
		columns.put(ProviderColumns.PRIORITY, "INTEGER");

		db.execSQL(createTableSql("provInfo", columns));
	}

	/**
	 * Drops the provider info table.
	 * @param db Database.
	 */
	private static void dropProviderInfoTable(SQLiteDatabase db) {
		db.execSQL(dropTableSql("provInfo"));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The parent creates the kv table first, then provInfo is added to the same database.
		super.onCreate(db);
		createProviderInfoTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// super.onUpgrade calls onCreate, which dispatches to this class and recreates both
		// tables. The create that follows therefore finds provInfo present, and IF NOT EXISTS
		// makes it do nothing.
		dropProviderInfoTable(db);
		super.onUpgrade(db, oldVersion, newVersion);
		createProviderInfoTable(db);
	}
}
