/*
 * Holds an ordered list of call items and serialises them to a JSON array, one element per item in
 * list order; an empty list yields an empty array.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.common.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;

public class TokenCallObject {
	public static final String tag = "call";
	private List<TokenCallObjectItem> items = new ArrayList<TokenCallObjectItem>();

	public List<TokenCallObjectItem> getItems() {
		return items;
	}

	/**
	 * Replaces the list reference itself, so a null argument makes the loop in toJSON throw a
	 * NullPointerException.
	 */
	public void setItems(List<TokenCallObjectItem> items) {
		this.items = items;
	}

	/**
	 * Serialize the call items to a JSON array
	 */
	public JSONArray toJSON() throws JSONException {
		JSONArray call = new JSONArray();
		for (TokenCallObjectItem tcoi : items)
			call.put(tcoi.toJSONObject());
		return call;
	}

}
