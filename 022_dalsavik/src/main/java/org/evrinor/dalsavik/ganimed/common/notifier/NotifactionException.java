/*
 * A checked exception in the notifier package whose four constructors pass a message, a cause,
 * both or neither straight to Exception, adding no state.
 */
package org.evrinor.dalsavik.ganimed.common.notifier;

public class NotifactionException extends Exception
{
	public NotifactionException()
	{
		super();
	}

	public NotifactionException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NotifactionException(String message)
	{
		super(message);
	}

	public NotifactionException(Throwable cause)
	{
		super(cause);
	}

	private static final long serialVersionUID = -8590014862516199997L;

}
