/*
 * Checked exception carrying only a message, declared by every cache-object converter method.
 */
package org.dalsavik.ttp.dispatcher.common.exception;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 1706047814692447185L;

	public ValidationException(String message) {
		super(message);
	}
}
