package com.torleno.commonandroid.db;

import android.content.Context;

/**
 * Stores the customer type. TYPE_SUBSCRIPTION and TYPE_PASSWORD are the defined values.
 */
public interface CustomerTypeDao {
	
	public final static String TYPE_SUBSCRIPTION = "subscription";
	public final static String TYPE_PASSWORD = "password";
	
	/**
	 * Set connection properties
	 * @param context
	 */
	public void setContext(Context context);
	
	/**
	 * Fetch customer type
	 * @return
	 */
	public String fetchCustomerType();
	
	/**
	 * Persist customer type
	 * @param customerType
	 */
	public void persistCustomerType(String customerType);
}
