/*
 * Unchecked exception that wraps database failures together with a context message.
 */
package com.torleno.commonandroid.db;

public class DaoException extends RuntimeException {
	
	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}
}
