/*
 * Holds an activity, its application context, an app public key and a status code for
 * getPurchaseStatus. Nothing in this class sets purchaseStatus, so it reads 0, equal to STATUS_OK,
 * unless assigned elsewhere.
 */
package com.torleno.commonandroid.util;

import android.app.Activity;
import android.content.Context;

/**
 * Base implementation of PurchaseClient.
 */
public class GooglePurchaseClient implements PurchaseClient{
	
	static final String LOGTAG = "GooglePurchaseClient";
	
	Context context;
	
	Activity activity;

	String appPublicKey;

	int purchaseStatus;
	
	@Override
	public int getPurchaseStatus() {
		return this.purchaseStatus;
	}

	public void setAppPublicKey(String publicKey) {
		this.appPublicKey = publicKey;
		
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}
}
