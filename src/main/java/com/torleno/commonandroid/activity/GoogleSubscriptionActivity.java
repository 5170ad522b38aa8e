/*
 * A subscription activity whose purchase client is the googlePurchaseClient field, and whose
 * confirmed-purchase and store-purchase overrides have empty bodies, so those two steps do nothing
 * here.
 */
package com.torleno.commonandroid.activity;

import com.torleno.commonandroid.util.GooglePurchaseClient;
import com.torleno.commonandroid.util.PurchaseClient;

/**
 * Provides Google subscriptions.
 *
 */
abstract public class GoogleSubscriptionActivity extends SubscriptionActivity {
	GooglePurchaseClient googlePurchaseClient;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PurchaseClient getPurchaseClient() {
		return googlePurchaseClient;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startConfirmedPurchase() {	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void storePurchase() {	}

}
