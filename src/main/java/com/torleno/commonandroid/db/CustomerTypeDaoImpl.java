package com.torleno.commonandroid.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the customer type as plain text in the named SharedPreferences file.
 */
public class CustomerTypeDaoImpl implements CustomerTypeDao {

	static final String KEY_CUSTOMER_TYPE = "customer_type";

	Context context;
	String prefsName;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setPreferencesName(String prefsName) {
		this.prefsName = prefsName;
	}

	public String fetchCustomerType() {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(KEY_CUSTOMER_TYPE, null);
	}

	public void persistCustomerType(String customerType) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_CUSTOMER_TYPE, customerType);
		editor.commit();
	}
}
