/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException, thrown by the
 * stand-in SQLiteDatabase for Android's SQLite errors.
 */
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {

	public SQLiteException(String message, Throwable cause) {
		super(message, cause);
	}
}
