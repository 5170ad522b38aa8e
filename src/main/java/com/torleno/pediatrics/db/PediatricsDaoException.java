/*
 * Wraps a failure in the pediatrics reads, passing message and cause unchanged to DaoException.
 */
package com.torleno.pediatrics.db;

import com.torleno.commonandroid.db.DaoException;

public class PediatricsDaoException extends DaoException {

  public PediatricsDaoException(String message, Throwable cause) {
    super(message, cause);
  }
}
