/*
 * Carries a created token along with the HTTP request, call description and base URL that
 * accompany it, as an ErrorThrowableEvent whose fields can all be set after construction.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.common.event;

import javax.servlet.http.HttpServletRequest;

import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.model.TokenCallObject;

public class TokenCreatedEvent extends ErrorThrowableEvent {

	private Token token;
	private HttpServletRequest request;
	/**
	 * Neither constructor sets this field, so it stays null until setFunctionURI is called.
	 */
	private String functionURI;
	private TokenCallObject call;
	private String baseURL;

	/**
	 * Leaves every field null; callers must fill them through the setters before handlers read
	 * them.
	 */
	public TokenCreatedEvent() {
	}

	public TokenCreatedEvent(Token token, HttpServletRequest request,
			TokenCallObject call, String baseUrl) {
		this.token = token;
		this.request = request;
		this.call = call;
		// The constructor parameter baseUrl is stored in the field baseURL, which getBaseURL and
		// setBaseURL use.
		this.baseURL = baseUrl;
	}

	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String getFunctionURI() {
		return functionURI;
	}

	public void setFunctionURI(String functionURI) {
		this.functionURI = functionURI;
	}

	public TokenCallObject getCall() {
		return call;
	}

	public void setCall(TokenCallObject call) {
		this.call = call;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}
}
