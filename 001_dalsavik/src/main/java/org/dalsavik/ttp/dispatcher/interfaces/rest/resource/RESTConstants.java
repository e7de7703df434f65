/*
 * Collects JSON key names as string constants: top-level error, error-type and message keys, with
 * nested classes grouping the keys for session and token objects.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.resource;

public class RESTConstants {
	public static final String JSON_ERROR = "error";
	public static final String JSON_ERROR_TYPE = "type";
	public static final String JSON_MSG = "msg";
	
	
	public static final class SessionJSON {
		public static final String SessionId = "sessionId";
		public static final String URI = "uri";
	}
	/**
	 * URI here has the same value as SessionJSON.URI, so both objects use the key uri.
	 */
	public static final class TokenJSON {
		public static final String URI = "uri";
		public static final String TokenId = "tokenId";
		public static final String Function_URI = "functionUri";
		public static final String Form_URI = "formUri";
	}
}
