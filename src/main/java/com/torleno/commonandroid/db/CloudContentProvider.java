package com.torleno.commonandroid.db;

import android.os.Handler;

/**
 * Checks for newer content and downloads it to the database pathname, reporting progress through
 * the handler.
 */
public interface CloudContentProvider {

	/**
	 * Set connection properties
	 * 
	 * @param dbPathname
	 */
	public void setDbPathname(String dbPathname);

	/**
	 * Inject collaborator
	 * 
	 * @param metaDao
	 */
	public void setContentMetadataDao(ContentMetadataDao metaDao);
	
	/**
	 * Handler to pass progress to caller
	 * @param progressHandler
	 */
	public void setProgressHandler(Handler progressHandler);

	/**
	 * Is updated content available?
	 * 
	 * @return
	 */
	public boolean isUpdatedContentAvailable();

	/**
	 * Get updated content file from cloud storage and store it at the
	 * database pathname
	 */
	public void fetchUpdatedContent();
}
