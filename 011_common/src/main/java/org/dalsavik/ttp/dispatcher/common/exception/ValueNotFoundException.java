/*
 * Checked exception with a message that can optionally wrap an underlying Exception as its cause.
 */
package org.dalsavik.ttp.dispatcher.common.exception;

public class ValueNotFoundException extends Exception {

	private static final long serialVersionUID = 14573003575060622L;

	public ValueNotFoundException(String message){
		super(message);
	}
	
	public ValueNotFoundException(String message, Exception e){
		super(message, e);
	}
	
}
