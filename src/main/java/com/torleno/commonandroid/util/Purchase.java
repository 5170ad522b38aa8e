/*
 * Declares no methods, so any class can implement it with no added code.
 */
package com.torleno.commonandroid.util;

public interface Purchase {

	
}
