/*
 * Checks that an item added to a TokenCallObject's item list comes out of toJSON as a one-element
 * array whose object holds the item's type, method and url as strings, with the enum constants'
 * names as type and method.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.common.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.codehaus.jettison.json.JSONArray;
import org.junit.jupiter.api.Test;

class TokenCallObjectTest {

	@Test
	void callItemsBecomeTheCallArrayOfTheTokenAnswer() throws Exception {
		TokenCallObject call = new TokenCallObject();
		call.getItems().add(new TokenCallObjectItem(TokenCallObjectItem.TYPE.ACTION.toString(), TokenCallObjectItem.METHOD.POST.toString(),
				"http://127.0.0.1/nvr/rest/psn/request/t1"));
		JSONArray json = call.toJSON();
		assertEquals(1, json.length());
		assertEquals("ACTION", json.getJSONObject(0).getString("type"));
		assertEquals("POST", json.getJSONObject(0).getString("method"));
		assertEquals("http://127.0.0.1/nvr/rest/psn/request/t1", json.getJSONObject(0).getString("url"));
	}
}
