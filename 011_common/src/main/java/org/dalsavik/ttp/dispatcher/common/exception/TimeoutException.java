/*
 * Checked exception with a message only, distinct from java.util.concurrent.TimeoutException
 * despite the shared simple name.
 */
package org.dalsavik.ttp.dispatcher.common.exception;

public class TimeoutException extends Exception{

	private static final long serialVersionUID = -7714185648791807556L;

	public TimeoutException(String message){
		super(message);
	}
}
