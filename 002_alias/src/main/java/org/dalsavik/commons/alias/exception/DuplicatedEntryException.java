/*
 * Checked exception carrying a message and an underlying cause, declared by the alias service's
 * add operation.
 */
package org.dalsavik.commons.alias.exception;

public class DuplicatedEntryException extends Exception {

	private static final long serialVersionUID = 6794934350209511461L;
	
	public DuplicatedEntryException(String message, Throwable cause) {
		super(message, cause);
	}
}
