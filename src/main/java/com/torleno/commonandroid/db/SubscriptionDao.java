package com.torleno.commonandroid.db;

import android.content.Context;

/**
 * Subscription data access
 *
 */
public interface SubscriptionDao {
	
	/**
	 * Set connection properties
	 * @param context
	 */
	public void setContext(Context context);
	
	/**
	 * Fetch subscription
	 * @return
	 */
	public SubscriptionDetails fetchSubscription();
	
	/**
	 * Persist subscription
	 * @param subscription
	 */
	public void persistSubscription(SubscriptionDetails subscription);

}
