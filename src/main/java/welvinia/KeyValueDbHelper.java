package welvinia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Main database helper for all key value operations.
 * 
 */
public class KeyValueDbHelper extends SQLiteOpenHelper {

	private static final String TAG = "KeyValueDbHelper";
	
	private static final String DATABASE_NAME = "keyvalue.db";	
	private static final int DATABASE_VERSION = 1;
	
	public KeyValueDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * SQL DROP TABLE statement for the specified table name.
	 * 
	 * @param table Name of the table to be deleted.
	 * @return SQL sentence.
	 */
	static String dropTableSql(String table) {

		return String.format("DROP TABLE IF EXISTS %s", table);
	}	
	
	/**
	 * SQL CREATE TABLE statement for the specified table name.
	 * @param name Name of the table.
	 * @param columns Set of names and types for each column
	 * in the table.
	 * @return SQL sentence.
	 */
	static String createTableSql(String name, LinkedHashMap<String, String> columns) {
		
		StringBuilder builder = new StringBuilder();
		
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(name);
		builder.append("(");

		boolean isFirstColumn = true;
		for (Map.Entry<String, String> entry : columns.entrySet()) {

			// No separator before the first column
			if (isFirstColumn) {
				isFirstColumn = false;
				builder.append("");
			} else {
				builder.append(", ");
			}

			// Columns
			builder.append(entry.getKey());
			builder.append(" ");
			builder.append(entry.getValue());
		}

		builder.append(")");

		return builder.toString();
	}
	
	/**
	 * CREATE TABLE statement for the KV storage.
	 */
	private static void createKeyValueTable(SQLiteDatabase db) {
		
		// Table schema
		LinkedHashMap<String, String> columns = new LinkedHashMap<>();
		columns.put("key", "TEXT PRIMARY KEY");
		columns.put("value", "TEXT");
		columns.put("createdAt", "INTEGER");
		columns.put("modifiedAt", "INTEGER");

		db.execSQL(createTableSql("kv", columns));
	
	}
	
	private static void dropKeyValueTable(SQLiteDatabase db) {
		db.execSQL(dropTableSql("kv"));		
	}	
    
	@Override
	public void onCreate(SQLiteDatabase db) {		
		createKeyValueTable(db);	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		// Drop KV table
		dropKeyValueTable(db);

		// Create new instances
		onCreate(db);
	}

}
