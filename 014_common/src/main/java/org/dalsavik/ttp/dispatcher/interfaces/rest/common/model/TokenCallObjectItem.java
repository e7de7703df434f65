package org.dalsavik.ttp.dispatcher.interfaces.rest.common.model;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * One way to use a token: a form to open or an action to call, with its HTTP method and URL.
 */
public class TokenCallObjectItem {

	public enum TYPE {
		FORM, ACTION
	}

	public enum METHOD {
		GET, POST
	}

	private final String type;
	private final String method;
	private final String url;

	public TokenCallObjectItem(String type, String method, String url) {
		this.type = type;
		this.method = method;
		this.url = url;
	}

	/**
	 * {"type":..,"method":..,"url":..}
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("type", type);
		o.put("method", method);
		o.put("url", url);
		return o;
	}

	public String getType() {
		return type;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}
}
