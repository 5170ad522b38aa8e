package com.torleno.commonandroid.db;

import android.content.Context;

import java.util.List;

/**
 * Content metadata: version, expiration, last update marker, and added or deleted entries. The
 * lists are empty rather than null when there is nothing.
 */
public interface ContentMetadataDao {
	
	/**
	 * Set connection properties
	 * 
	 * @param context
	 */
	public void setContext(Context context);
	
	/**
	 * Get database pathname
	 * @return
	 */
	public String getDbPathname();

	/**
	 * Fetch version number
	 * 
	 * @return
	 */
	public String fetchVersion();

	/**
	 * Fetch expiration
	 * @return
	 */
	public String fetchExpiration();
	
	/**
	 * Persist expiration
	 * @param expiration
	 */
	public void persistExpiration(String expiration);
	
	/**
	 * Fetch last update
	 * @return
	 */
	public String fetchLastUpdate();
	
	/**
	 * Persist last update
	 * @param lastUpdate
	 */
	public void persistLastUpdate(String lastUpdate);
	
	/**
	 * Fetch whats new added, get empty list if none
	 * @return
	 */
	public List<String> fetchWhatsNewAdded();
	
	/**
	 * Fetch whats new deleted, get empty list if none
	 * @return
	 */
	public List<String> fetchWhatsNewDeleted();
	
}
