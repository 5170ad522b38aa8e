package com.torleno.commonandroid.db;

import android.content.Context;

/**
 * Customer password access: the current password in preferences, per-password detail, and a
 * once-a-day flag for the expiration text.
 */
public interface CustomerAccessDao {

	/**
	 * Set connection properties
	 * 
	 * @param context
	 */
	public void setContext(Context context);

	/**
	 * Get current password
	 * 
	 * @return
	 */
	public String fetchCurrentPassword();
	
	/**
	 * Persist current password
	 * @param currentPassword
	 */
	public void persistCurrentPassword(String currentPassword);
	
	/**
	 * Persist when password expired
	 * @param lastUsedPassword
	 */
	public void persistPasswordExpiration(String lastUsedPassword);
	
	/**
	 * Fetch password detail
	 * @param passwordText
	 * @return
	 */
	public CustomerPassword fetchPasswordDetail(String passwordText);
	
	/**
	 * Checks whether the expiry text was already shown today
	 * @param context
	 * @return
	 */
	public boolean wasExpirationTextShownToday(Context context);
	
	/**
	 * Saves the day on to prefs when we show the expiry text
	 * @param context
	 */
	public void markExpirationTextShownToday(Context context);

}
