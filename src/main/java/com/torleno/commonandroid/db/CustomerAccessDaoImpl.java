/*
 * Keeps the last used enterprise password and the date an expiry notice was last shown in
 * SharedPreferences, each encrypted with the injected AESCryptor. It also reads, inserts and
 * updates rows of enterprise_users through a database handle the caller passes in.
 * setPreferencesName, setContext and setCryptor must be called before the preference methods. The
 * database methods leave opening and closing to the caller and let SQLiteException propagate.
 */
package com.torleno.commonandroid.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torleno.commonandroid.activity.MarketingActivity;
import com.torleno.commonandroid.util.AESCryptor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class CustomerAccessDaoImpl {
	
	/*
	 * DAO to access enterprise user passwords from the database.
	 */

	Context context;
	String prefsName;

	AESCryptor cryptor;
	
	static final String TABLE_PASSWORD = "enterprise_users";
	
	/*
	 * Flag marking a password as expired.
	 * */
	static final String COL_EXPIRED = "is_expired";
	
	static final String KEY_PASSWORD = "last_used_password";
	static final String SQL_PASSWORD_DETAIL = "select start_date, end_date, is_expired from enterprise_users where  password = ?";
	static final String SQL_WHERE_PASSWORD = " password = ?";

	private static final String KEY_LAST_SHOWN_EXPIRATION_TEXT = "isDayCompletedForWarning";
	
	public void setPreferencesName(String prefsName) {
		this.prefsName = prefsName;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setCryptor(AESCryptor cryptor) {
		this.cryptor = cryptor;
	}

	public String fetchCurrentPassword()
	{
		SharedPreferences sp = context.getSharedPreferences(this.prefsName, 0);
		String currentPassword = null;
		
		// Returns null both when nothing is stored and when decryption fails, so callers cannot
		// tell the two apart.
		if (sp.getString(KEY_PASSWORD, null) != null) {
			try {
				currentPassword = cryptor.decrypt(sp.getString(KEY_PASSWORD, null));
			}
			catch (AESCryptor.CryptorException e) {
				Log.i(this.getClass().getSimpleName(), "cryptor exception");
			}
		}

		return currentPassword;
	}

	public void persistCurrentPassword(String currentPassword)
	{
		SharedPreferences sp = context.getSharedPreferences(this.prefsName, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_PASSWORD, cryptor.encrypt(currentPassword));
		editor.commit();	
	}
	
	public CustomerPassword fetchPasswordDetail(SQLiteDatabase db, String password) throws SQLiteException {
		CustomerPassword customerPassword = null;
		
		if (password == null) { return null; }
		
		Cursor cursor = db.rawQuery(SQL_PASSWORD_DETAIL, new String[] { password });
		
		// Only the first matching row is used, and null means no match; any non-zero is_expired
		// counts as expired, so 1 gives true.
		if (cursor.moveToNext()) {
			customerPassword = new CustomerPassword();
			customerPassword.setPassword(password);
			customerPassword.setStartDate(cursor.getString(0));
			customerPassword.setEndDate(cursor.getString(1));
			customerPassword.setExpired(cursor.getInt(2) == 0 ? false : true); 
		}
		
		cursor.close();
		return customerPassword;
	}
	
	public List<CustomerPassword> fetchEnterpriseUserDetails(SQLiteDatabase db) throws SQLiteException {
		List<CustomerPassword> customerPasswords = new ArrayList<CustomerPassword>();
		
		// select * relies on the column order start_date, end_date, password, is_expired, which
		// matches the indexes read below.
		Cursor cursor = db.rawQuery("select * from " + TABLE_PASSWORD, null);
		
		while (cursor.moveToNext()) {
			CustomerPassword customerPassword = new CustomerPassword();
			customerPassword.setStartDate(cursor.getString(0));
			customerPassword.setEndDate(cursor.getString(1));
			customerPassword.setPassword(cursor.getString(2));
			customerPassword.setExpired(cursor.getInt(3) != 0 ? true : false); 
			customerPasswords.add(customerPassword);
		}
		
		cursor.close();
		return customerPasswords;
	}
	
	public void updateEnterpriseUserDetails(SQLiteDatabase db, CustomerPassword passwordModel, boolean isForUpdate) throws SQLiteException {
		
		// Update mode matches rows by end_date and replaces only their password; insert mode
		// writes start date, end date and password and sets no is_expired value.
		if (isForUpdate) {
			ContentValues values = new ContentValues();
			values.put("password", passwordModel.getPassword());
			db.update(TABLE_PASSWORD, values, " end_date = ?",
					new String[] { passwordModel.getEndDate() });
		} else {		
			ContentValues values = new ContentValues();
			values.put("start_date", passwordModel.getStartDate());
			values.put("end_date", passwordModel.getEndDate());
			values.put("password", passwordModel.getPassword());
			db.insert(TABLE_PASSWORD, null, values);
		}
	}
	
	public void persistPasswordExpiration(SQLiteDatabase db, String password) throws SQLiteException {
		
		if (password == null) { return ; }
		
		ContentValues values = new ContentValues();
		values.put(COL_EXPIRED, 1);
		
		// Marks every row with this password as expired; a null password returns early and changes
		// nothing.
		db.update(TABLE_PASSWORD, values, SQL_WHERE_PASSWORD, new String[] { password });
	}
	
	public boolean wasExpirationTextShownToday(Context context) {
		SharedPreferences sp = context.getSharedPreferences(this.prefsName, 0);
		boolean expirationTextShown = false;
		
		if (sp.getString(KEY_LAST_SHOWN_EXPIRATION_TEXT, null) != null) {
			try {
				String lastShownExpirationDate = cryptor.decrypt(sp.getString(KEY_LAST_SHOWN_EXPIRATION_TEXT, ""));
				Log.i(this.getClass().getSimpleName(), "last shown expiration text= "+ lastShownExpirationDate);
				// True only when the decrypted stored string equals today's string from
				// MarketingActivity.getTodaysDate() exactly.
				expirationTextShown = MarketingActivity.getTodaysDate().equals(lastShownExpirationDate);
			} catch (AESCryptor.CryptorException e) {
				Log.i(this.getClass().getSimpleName(), "cryptor exception for last shown expiration text");
			}
		}
		
		return expirationTextShown;
	}
	
	public void markExpirationTextShownToday(Context context) {
		SharedPreferences sp = context.getSharedPreferences(this.prefsName, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_LAST_SHOWN_EXPIRATION_TEXT, cryptor.encrypt(MarketingActivity.getTodaysDate()));
		editor.commit();
		Log.i(this.getClass().getSimpleName(), "done markExpirationTextShownToday");
	}
	
	public void sunsetPasswordExpiration(SQLiteDatabase db) throws SQLiteException {
		ContentValues values = new ContentValues();
		values.put(COL_EXPIRED, 1);
		// Sets is_expired on every row of enterprise_users, with no filter.
		db.execSQL("UPDATE enterprise_users SET is_expired = '1'");
	}
}
