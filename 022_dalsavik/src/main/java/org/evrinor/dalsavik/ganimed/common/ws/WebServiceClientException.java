/*
 * A checked exception declared by WSClient.init(); its constructors forward the message and cause
 * to Exception unchanged.
 */
package org.evrinor.dalsavik.ganimed.common.ws;

public class WebServiceClientException extends Exception
{
	public WebServiceClientException()
	{
		super();
	}

	public WebServiceClientException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public WebServiceClientException(String message)
	{
		super(message);
	}

	public WebServiceClientException(Throwable cause)
	{
		super(cause);
	}

	private static final long serialVersionUID = 2705285510676866462L;

}
