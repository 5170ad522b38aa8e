/*
 * Gives DAO subclasses shared access to one SQLCipher database; each subclass supplies the file
 * path pattern, asset name, file name, about-table name, cryptor package and its exception type.
 * Every fetch and persist method calls open() first. For one package, open() first copies the
 * bundled database asset when the build changed and re-encrypts it. It then opens a single static
 * connection keyed by device id plus package name, which every instance of every subclass shares
 * until closeDB() runs. setContext must be called before anything else, since every path reads the
 * context.
 */
package com.torleno.commonandroid.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.torleno.commonandroid.util.AESCryptor;
import com.torleno.commonandroid.util.DeviceUtil;
import com.torleno.commonandroid.util.FileUtil;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

//provides common database access features (open/close database, persist/fetch related info, etc.)
public abstract class BaseDaoImpl {
	
	protected Context context = null;
	/**
	 * Passed by initCryptor to AESCryptor as its salt.
	 */
	static final byte[] CRYPTOR_SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	protected AESCryptor cryptor;
	
	//used to keep track of when the app was updated
	static final String PREFS_LAST_BUILD = "lastBuild";
	
	/**
	 * Per instance, unlike sqlDb: after one completed copy check, later open() calls on this
	 * instance skip the asset comparison.
	 */
	protected boolean copyChecked;
	
	/**
	 * Shared by all subclasses and instances; null means not opened yet, or closed by closeDB().
	 */
	protected static SQLiteDatabase sqlDb;
	
	static final String TABLE_APP_STATE = "app_state";
	static final String COL_NAME_KEY = "key";
	static final String COL_NAME_VALUE = "value";
	static final String SQL_FETCH_KEY_VALUE = "select value from app_state where key = ?";
	static final String SQL_WHERE_KEY = " key = ?";
	
	/**
	 * The caller appends getAboutTablename(), so these prefixes end with a space.
	 */
	static final String SQL_FETCH_VERSION = "select version from ";
	static final String SQL_FETCH_EXPIRATION = "select padlockdate from ";
	static final String COL_PERSIST_EXPIRATION = "padlockdate";
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public String getDbPathname() {
		// getDbFilePath() is a format pattern whose placeholder takes the package name; the file
		// name is appended with no separator, so the pattern must end with one.
		String formattedDbFilePath = String.format(this.getDbFilePath(), this.context.getPackageName());
		return formattedDbFilePath + getDbFileName();
	}
	
	protected void copyIfNeeded() {
		//only the formulary app copies its database from the bundled asset
		if (!this.context.getApplicationInfo().packageName.equals("com.torleno.formulary")) {
			return ;
		}
		
		if (copyChecked) {
			return;
		}

		try {
			Log.i(this.getClass().getSimpleName(), "dbAssetName= " + this.getDbAssetName() + "' dbFilePath= " + String.format(this.getDbFilePath(), context.getPackageName()) + "' dbFileName= " + this.getDbFileName());
			FileUtil fu = new FileUtil().setContext(context);
			// updatedBuild() both reports and records a build change, so a second call within the
			// same build returns false.
			boolean didCopy = fu.copyAssetIfNeeded(this.getDbAssetName(), String.format(this.getDbFilePath(), context.getPackageName()), this.getDbFileName(),
					updatedBuild(), false);
			if (didCopy) {
				// A fresh copy is plain SQLite; it is exported into an encrypted file, which is
				// then renamed to iMDX.sqlite in the same directory.
				replaceOldContent(String.format(this.getDbFilePath(), context.getPackageName()), this.getDbFileName());
				Log.i(this.getClass().getSimpleName(), "did copy");
			}
			else {
				Log.i(this.getClass().getSimpleName(), "did not copy");
			}
		}
		catch (IOException e) {
			throw newDaoException("open asset", e);
		}
		
		// Reached only when nothing was thrown, so a failed copy is tried again on the next
		// open().
		copyChecked = true;
	}
	
	protected void initCryptor() {
		// Created lazily, once per instance, with key material from DeviceUtil that ties it to
		// this device.
		if (cryptor == null) {
			cryptor = new AESCryptor(BaseDaoImpl.CRYPTOR_SALT, this.getCryptorPackage(), DeviceUtil.getDeviceId(context));
		}
	}
	
	private void replaceOldContent(String dbPath, String tempFileName)
	{
		// encryptedDatabaseContent deletes the plain file at dbPath plus tempFileName, leaving
		// only the encrypted copy under the fixed name.
		File newFile = encryptedDatabaseContent(dbPath + tempFileName);
		File oldalteredIMdxFile = new File(dbPath + "iMDX.sqlite");
		newFile.renameTo(oldalteredIMdxFile);
	}

	//exports the plain database into an encrypted copy and deletes the plain file; a failed export
	//throws, so the copy is not marked done and is made again on the next open
	private File encryptedDatabaseContent(String sqliteFilePath)
	{
		// The temporary target sits in the app's database directory and is removed first, so the
		// export starts from an empty file.
		File tempDestination = new File(context.getDatabasePath("temp_Encrypted_IMDX.sqlite").getPath());
		
		if (tempDestination.exists()) {
			tempDestination.delete();
		}

		SQLiteDatabase database = null;

		try
		{
			// The native SQLCipher libraries must be loaded before any database call.
			SQLiteDatabase.loadLibs(context);
			File databaseFile = new File(sqliteFilePath);
			if (databaseFile.exists())
			{			
				database = SQLiteDatabase.openOrCreateDatabase(databaseFile, "", null);
				// The attached database is keyed with device id followed by package name, the same
				// key open() passes, so open() can read the exported file.
				database.rawExecSQL(String.format("ATTACH DATABASE '%s' AS '%s' KEY '%s'", 
						tempDestination.getAbsolutePath(), 
						"temp_Encrypted_IMDX", 
						DeviceUtil.getDeviceId(context) + this.context.getPackageName()));
				// sqlcipher_export copies schema and data from the main database into the attached
				// one.
				database.rawExecSQL(String.format("select sqlcipher_export('%s')", "temp_Encrypted_IMDX"));
				database.rawExecSQL(String.format("DETACH DATABASE '%s'", "temp_Encrypted_IMDX"));	
			}
		}
		catch (Exception e)
		{
			Log.i(this.getClass().getSimpleName(), "Fail to encrypt database: " + e.getMessage(), e);
			throw newDaoException("encrypt database", e);
		}
		finally
		{
			if (database != null)
				if (database.isOpen())
					database.close();		
			
			// The plain source file is deleted whether or not the export succeeded.
			File databaseFile = new File(sqliteFilePath);
			databaseFile.delete();
		}

		return tempDestination;
	}
	
	abstract protected String getDbFilePath();

	abstract protected String getDbAssetName();
	
	abstract protected String getDbFileName();
	
	abstract protected String getAboutTablename();
	
	abstract protected DaoException newDaoException(String message, Throwable t);

	public abstract String getCryptorPackage();
	
	/**
	 * Combines versionName, "b" and versionCode; for example, 2.1 and 14 give "2.1b14". The result
	 * is empty if the package lookup fails.
	 */
	public String getBuildNumber() {
        String buildNumber = "";
		
        PackageInfo info;
        try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                
                buildNumber = info.versionName + "b" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	buildNumber = "";
        }

		return buildNumber;
	}
	
	/**
	 * Reads the build stored under lastBuild in preferences named after the concrete class, and
	 * stores the current one on a mismatch. With nothing stored yet, the default never equals a
	 * non-empty build, so the first run counts as an update.
	 */
	protected boolean updatedBuild() {
		SharedPreferences sp = context.getSharedPreferences(this.getClass().getSimpleName(), 0);
		String lastBuild = sp.getString(PREFS_LAST_BUILD, "");
		String currentBuild = getBuildNumber();
		Log.i(this.getClass().getSimpleName(), String.format("lastBuild= %s, currentBuild= %s", lastBuild, currentBuild));
		
		if (!lastBuild.equals(currentBuild)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(PREFS_LAST_BUILD, currentBuild);
			editor.commit();
		}
		
		return !lastBuild.equals(currentBuild);
	}
	
	protected void open() {
		// The class-level lock makes concurrent open() calls from any subclass create at most one
		// connection.
		synchronized(BaseDaoImpl.class) {

			// Runs before the sqlDb check, so the copy check happens even when a connection
			// already exists; copyChecked keeps repeat calls cheap.
			copyIfNeeded();
			
			if (sqlDb != null) {
				return;
			}
			try {
				SQLiteDatabase.loadLibs(context);
			
				sqlDb = SQLiteDatabase
						.openOrCreateDatabase(this.getDbPathname(),
								DeviceUtil.getDeviceId(this.context)
										+ this.context.getPackageName(), null);
			}
			catch (SQLiteException e) {
				throw this.newDaoException("open database failed: "
						+ this.getDbPathname(), e);
			}
		}
	}
	
	//the shared database stays open; use closeDB() to really close it
	protected void close() {
	}
	
	protected void closeDB()
	{
		// Nulling sqlDb lets the next open() reconnect; if close throws, the assignment is skipped
		// and sqlDb stays set.
		if (sqlDb != null) {
			try {
				sqlDb.close();
			}
			catch (SQLiteException e) {
				throw this.newDaoException("close database failed: "
						+ this.getDbPathname(), e);
			}
			sqlDb = null;
		}
	}
	
	/**
	 * Fetch value
	 * @param key
	 * @return
	 */
	protected String fetchKeyValue(String key) {
		// Returns null when no row matches and an empty string when a row holds null, so callers
		// can tell a missing key from an empty value.
		String value = null;
		open();
		Cursor cursor = null;
		try
		{						
			cursor = sqlDb.rawQuery(SQL_FETCH_KEY_VALUE, new String[] { key });
			if (cursor.moveToNext())
			{
				value = cursor.getString(0);
				if (value == null) {
					value = "";
				}
			}
		}
		catch (SQLiteException e)
		{
			throw this.newDaoException("fetch key value for " + key, e);
		}
		finally
		{
			if (cursor != null) cursor.close();
			// close() is a no-op here, so the shared connection stays open.
			close();
		}
		
		return value;
	}
	
	/**
	 * Persist value
	 * @param key
	 * @param value
	 * @param prevValue optional, null if always new
	 */
	protected void persistKeyValue(String key, String value, Object prevValue)
	{
		open();
		
		try {
			ContentValues values = new ContentValues();
			values.put(COL_NAME_KEY, key);
			values.put(COL_NAME_VALUE, value);
			
			// Callers pass the value they fetched earlier: null means no row exists yet, so it
			// inserts; otherwise it updates the row matching key. Only null versus non-null
			// matters; the content of prevValue is never read.
			if (prevValue == null) {
				Log.i(this.getClass().getSimpleName(), "insert keyvalue");
				sqlDb.insertOrThrow(TABLE_APP_STATE, COL_NAME_VALUE, values);
			}
			else {
				Log.i(this.getClass().getSimpleName(), "update keyvalue");
				sqlDb.update(TABLE_APP_STATE, values, SQL_WHERE_KEY, new String[] { key });
			}
		}
		catch (SQLiteException e) {
			throw this.newDaoException("persist key value for " + key, e);
		}
		finally {
			close();
		}
	}
	
	public String fetchVersion() {
		open();
		String version = "";
		Cursor cursor = null;
		
		try {		
			cursor = sqlDb.rawQuery(SQL_FETCH_VERSION + this.getAboutTablename(), null);
			// Only the first row is read; the result stays an empty string if the table has no
			// rows.
			if (cursor.moveToNext()) {
				version = cursor.getString(0);
			}
		}
		catch (SQLiteException e) {
			throw this.newDaoException("fetch version", e);
		}
		finally {
			if (cursor != null) cursor.close();
			close();
		}
				
		return version;
	}
	
	public String fetchExpiration() {
		open();
		String expiration = "";
		Cursor cursor = null;
		
		try {
			cursor = sqlDb.rawQuery(SQL_FETCH_EXPIRATION + this.getAboutTablename(), null);
			if (cursor.moveToNext()) {
				expiration = cursor.getString(0);
			}
		}
		catch (SQLiteException e) {
			throw this.newDaoException("fetch expiration", e);
		}
		finally {
			if (cursor != null) cursor.close();
			close();
		}
				
		return expiration;
	}
	
	public void persistExpiration(String expiration)
	{
		open();
		
		try {
			ContentValues values = new ContentValues();
			values.put(COL_PERSIST_EXPIRATION, expiration);

			// A null where clause updates every row of the about table.
			sqlDb.update(this.getAboutTablename(), values, null, null);
		}
		catch (SQLiteException e) {
			throw this.newDaoException("persist expiration", e);
		}
		finally {
			close();
		}
	}
}
