package org.dalsavik.ttp.dispatcher.interfaces.rest.token;

import java.util.Iterator;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;

/**
 * Helpers for the JSON tokens.
 */
public class TokenUtils {

	/**
	 * Copies every key of the request's "fields" object into the token's fields, values as text, so
	 * fields beyond the named ones are kept too.
	 */
	public static void addAllFields(Token token, JSONObject fields) throws JSONException {
		for (Iterator<?> keys = fields.keys(); keys.hasNext();) {
			String key = (String) keys.next();
			token.setFieldValue(key, fields.getString(key));
		}
	}
}
