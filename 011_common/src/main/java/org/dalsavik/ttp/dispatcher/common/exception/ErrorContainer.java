/*
 * Collects exceptions keyed by ErrorCode, where adding a second exception under the same code
 * replaces the first. getErrors hands out the live map, so changes made through it show up in
 * hasErrors and are removed by clearErrors.
 */
package org.dalsavik.ttp.dispatcher.common.exception;

import java.io.Serializable;
import java.util.HashMap;

public class ErrorContainer implements Serializable {

	private static final long serialVersionUID = 1312722127386945972L;
	
	 private HashMap<ErrorCode, Exception> exceptions = new HashMap<ErrorCode, Exception>();
	
	public ErrorContainer() {
		
	}
	
	public boolean hasErrors() {
		return !this.exceptions.isEmpty();
	}
	
	public void addError(ErrorCode c, Exception e) {
		this.exceptions.put(c, e);
	}
	
	public HashMap<ErrorCode, Exception> getErrors() {
		return exceptions;
	}
	
	public void clearErrors() {
		exceptions.clear();
	}
}
