/*
 * Carries a JSON payload together with a Token through event handling; the payload is fixed at
 * construction, while the token can be replaced later through setToken.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.common.event;

import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;

public class CreateTokenEvent extends ErrorThrowableEvent {
	private final JSONObject json;
	private Token token;

	public CreateTokenEvent(JSONObject json, Token token) {
		this.json = json;
		this.token = token;
	}

	public JSONObject getJson() {
		return json;
	}

	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}

}
