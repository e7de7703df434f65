/*
 * Checked exception that carries only a message and no cause.
 */
package org.dalsavik.ttp.dispatcher.common.exception;

public class HttpException extends Exception {
	
	private static final long serialVersionUID = 732114958712746991L;

	public HttpException(String message) {
		super(message);
	}
}
