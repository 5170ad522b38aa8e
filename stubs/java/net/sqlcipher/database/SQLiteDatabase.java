/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase. SQLCipher is served
 * only as Android-native libraries that cannot load on the host JVM, so this hands on to
 * android.database.sqlite: keys are accepted and not applied (plain SQLite already parses
 * "ATTACH ... KEY ..."), and "select sqlcipher_export('x')" copies main's tables and rows into the
 * attached database x.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

	static final Pattern EXPORT = Pattern.compile("(?i)\\s*select\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*");

	public interface CursorFactory {
	}

	public final android.database.sqlite.SQLiteDatabase database;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Empty here; SQLCipher loads its native library at this point.
	 */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String key, CursorFactory factory) {
		return openOrCreateDatabase(file.getPath(), key, factory);
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String key, CursorFactory factory) {
		return run(() -> new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null)));
	}

	public static <T> T run(Supplier<T> call) {
		try {
			return call.get();
		} catch (android.database.SQLException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public void rawExecSQL(String sql) {
		Matcher export = EXPORT.matcher(sql);
		if (!export.matches()) {
			execSQL(sql);
			return;
		}
		String target = export.group(1);
		List<String[]> tables = new ArrayList<String[]>();
		Cursor cursor = rawQuery("select name, sql from main.sqlite_master where type = 'table' and name not like 'sqlite_%' and sql is not null", null);
		while (cursor.moveToNext()) {
			tables.add(new String[] { cursor.getString(0), cursor.getString(1) });
		}
		cursor.close();
		for (String[] table : tables) {
			// Only tables and their rows are copied, in plain SQLite; SQLCipher's sqlcipher_export
			// also carries indexes, views and triggers into the target and writes it encrypted
			// under that database's key.
			execSQL(table[1].replaceFirst("(?i)^CREATE\\s+TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?", "CREATE TABLE $1\"" + target + "\"."));
			execSQL("INSERT INTO \"" + target + "\".\"" + table[0] + "\" SELECT * FROM main.\"" + table[0] + "\"");
		}
	}

	public void execSQL(String sql) {
		run(() -> { database.execSQL(sql); return null; });
	}

	public Cursor rawQuery(String sql, String[] args) {
		return run(() -> new SqlCipherCursor(database.rawQuery(sql, args)));
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return run(() -> database.update(table, values, where, args));
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return run(() -> database.insert(table, nullColumnHack, values));
	}

	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
		return run(() -> database.insertOrThrow(table, nullColumnHack, values));
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	public void close() {
		run(() -> { database.close(); return null; });
	}

	static class SqlCipherCursor extends CursorWrapper implements Cursor {
		SqlCipherCursor(android.database.Cursor cursor) {
			super(cursor);
		}
	}
}
