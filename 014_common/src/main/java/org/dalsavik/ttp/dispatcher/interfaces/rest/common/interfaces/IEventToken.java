package org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces;

/**
 * For getting a unique id from a special case of a token.
 */
public interface IEventToken {
	/**
	 * Only the getter is declared; each implementing token must keep its own id unique.
	 */
	String getEventId();
}
