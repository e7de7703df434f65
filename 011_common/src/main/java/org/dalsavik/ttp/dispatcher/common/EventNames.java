package org.dalsavik.ttp.dispatcher.common;

/**
 * Each value equals its field name, so the constant and the string it holds stay interchangeable;
 * keep new events the same way.
 */
public class EventNames {

	/**
	 * Event name for event SESSION_CREATED.
	 */
	public static final String SESSION_CREATED = "SESSION_CREATED";
	
	/**
	 * Event name for event TOKEN_REQUESTED.
	 */
	public static final String TOKEN_REQUESTED = "TOKEN_REQUESTED";

	/**
	 * Event name for event TOKEN_CREATED.
	 */
	public static final String TOKEN_CREATED = "TOKEN_CREATED";

	/**
	 * Event name for event QUERY_POLICIES.
	 */
	public static final String QUERY_POLICIES = "QUERY_POLICIES";

	/**
	 * Event name for event REQUEST_PSN.
	 */
	public static final String REQUEST_PSN = "REQUEST_PSN";
	
	/**
	 * Event name for event UNAUTHORIZED_ACCESS.
	 */
	public static final String UNAUTHORIZED_ACCESS = "UNAUTHORIZED_ACCESS";
}
