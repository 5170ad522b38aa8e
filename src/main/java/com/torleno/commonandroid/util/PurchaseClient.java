/*
 * Fixes the status codes a purchase client reports and the single method that returns the current
 * one.
 */
package com.torleno.commonandroid.util;

/**
 * Interface for a purchase client and its status codes.
 */
public interface PurchaseClient {
	
	public static final int STATUS_OK = 0;
	
	public static final int STATUS_ERROR_INAPP_NOT_SUPPORTED = -1000;
	public static final int STATUS_ERROR_INVALID_ARGS = -1001;
	public static final int STATUS_ERROR_VALIDATION_FAILED = -1002;
	public static final int STATUS_ERROR_PURCHASE_CANCELED = -1003;
	public static final int STATUS_ERROR_UNKNOWN = -1004;
	public static final int STATUS_ERROR_NETWORK = -1005;
	/**
	 * Positive, unlike the other error codes, so a status < 0 check does not catch it.
	 */
	public static final int STATUS_ERROR_ITEM_ALREADY_OWNED = 7;
	public static final int STATUS_ERROR_REQUEST = -5001;
	
	
	public int getPurchaseStatus();

}
