package com.torleno.commonandroid.db;

/**
 * Stores whether the user has already been asked about the EULA.
 */
public interface ApplicationStateDao {

	/**
	 * Persists boolean indicating whether user was asked 
	 * about EULA
	 * @param askedAboutEula
	 */
	public void persistAskedAboutEula(boolean askedAboutEula);
	
	/**
	 * Fetch boolean indicating whether user was asked 
	 * about EULA
	 * @return
	 */
	public boolean fetchAskedAboutEula();
	
}
