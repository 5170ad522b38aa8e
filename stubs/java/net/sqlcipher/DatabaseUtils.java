/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.DatabaseUtils: hands on to Android's
 * DatabaseUtils over the wrapped plain SQLite database.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

	public static long queryNumEntries(SQLiteDatabase db, String table) {
		return SQLiteDatabase.run(() -> android.database.DatabaseUtils.queryNumEntries(db.database, table));
	}
}
