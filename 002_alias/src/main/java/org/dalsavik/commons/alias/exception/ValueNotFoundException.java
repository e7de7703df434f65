/*
 * Checked exception carrying only a message, declared by both of the alias service's lookup
 * methods.
 */
package org.dalsavik.commons.alias.exception;

public class ValueNotFoundException extends Exception {

	private static final long serialVersionUID = 6971331713968452493L;

	public ValueNotFoundException(String message) {
		super(message);
	}
}
