/*
 * Static helpers read and write typed values in the default SharedPreferences of the application
 * context, alongside the key names and sentinel values that callers share. Each setter builds an
 * editor, puts one value and commits at once, so the value is written before the call returns.
 * Each getter supplies its own default for an absent key: null or an empty string for strings, the
 * NOT_SET sentinels for int and long, and false for booleans. A key must be read with the getter
 * of the type it was written with, since SharedPreferences throws ClassCastException on a type
 * mismatch.
 */
package com.torleno.commonandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtil {
	/**
	 * DeviceUtil.getDeviceId stores its generated identifier under this key.
	 */
	public static final String UNIQUE_ID = "unique_id";
	public static final String SERVER_URL_KEY = "server_url_key";
	
	public static final String LAST_LOG_ACTIVITY_KEY = "last_log_activity_key";
	public static final String EULA_DECLINE_KEY = "eula_decline_key";
	public static final String EXPIRATION_DATE_NEEDS_UPDATE_KEY = "expiration_date_needs_update_key";
	public static final String CONTENT_EXPIRATION_DATE_KEY = "content_expiration_date_key";
	public static final String CONTENT_HAS_EXPIRED = "content_has_expired";
	public static final String CONTENT_SHOULD_DOWNLOAD_KEY = "content_should_download_key";
	public static final String SHOULD_UPDATE_CONTENT = "update_content";
	public static final String IS_NEW_CONTENT_UPDATE_AVAILABLE_KEY = "new_update_available";
	public static final String LAST_SERVER_CONNECTION_DATESTAMP_KEY = "last_server_connection_datestamp_key";
	
	public static final String SHOULD_UPDATE_IF_DB_KEY_ERROR = "update_content_if_db_key_error";
	public static final String HAS_CONTENT_CHECK_ERROR_KEY = "has_content_check_error_key";
	
	public static final String LAST_PUBLISHED_TIMESTAMP_KEY = "last_published_timestamp_key";
	
	public static final String EULA_SHOW_NO_NEEDED_KEY = "eula_show_needed_key";
	
	/**
	 * A stored Integer.MIN_VALUE reads back the same as an absent key, so it cannot be kept as a
	 * real value.
	 */
	public static final int NOT_SET_INT_DATA = Integer.MIN_VALUE;
	public static final long NOT_SET_LONG_DATA = Long.MIN_VALUE;
	
	/**
	 * Server codes 1 to 5 all differ from NOT_SET_INT_DATA, so if one is stored as an int, an
	 * unset read can still be told apart from any of them.
	 */
	public static final int PROD_SERVER_KEY = 1;
	public static final int PRE_SERVER_KEY = 2;
	public static final int INT_SERVER_KEY = 3;
	public static final int QA_SERVER_KEY = 4;
	public static final int MAINT_SERVER_KEY = 5;
	
	public static final String LAST_SHOWN_EXPIRATION_DIALOG = "isDayCompletedForDialogWarning";
	
	
	
	public static void setValue(Context context, String key, String value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		editor.putString(key, value);
		editor.commit();
		
	}
	
	public static String getStringValue(Context context,String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return preferences.getString(key, null);
	}
	
	/**
	 * Same as getStringValue, but an absent key gives an empty string, so callers can use string
	 * methods without a null check.
	 */
	public static String getStringValueNotNull(Context context,String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return preferences.getString(key, "");
	}
	
	public static void setValue(Context context, String key,int value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getIntValue(Context context,String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// NOT_SET_INT_DATA marks an absent key.
		return preferences.getInt(key, NOT_SET_INT_DATA);
	}
	
	public static void setValue(Context context, String key,long value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static long getLongValue(Context context,String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// NOT_SET_LONG_DATA marks an absent key.
		return preferences.getLong(key, NOT_SET_LONG_DATA);
	}
	
	public static void setValue(Context context, String key,boolean value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean getBooleanValue(Context context,String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return preferences.getBoolean(key, false);
	}
	
	/**
	 * Stores false rather than removing the key; getBooleanValue gives false in both cases.
	 */
	public static void clearShouldDownload(Context context) {
		setValue(context, CONTENT_SHOULD_DOWNLOAD_KEY, false);
	}
	
	/**
	 * The argument named key is stored as the value, under the fixed key LAST_LAUNCH_DATE.
	 */
	public static void setLastLaunchDate(Context context,String key) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		editor.putString("LAST_LAUNCH_DATE", key);
		editor.commit();
	}
	
	/**
	 * Reads whatever key is passed, giving the text nodate when it is absent.
	 */
	public static String getLastSunsetTriggeredDate(Context context, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		String did  = preferences.getString(key, "nodate");
		return did;
	}
}
