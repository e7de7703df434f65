/*
 * Cached session tying a user, API key and source system to a set of tokens keyed by token UID. It
 * counts as valid only while the base timeout allows it and the user has a non-empty id and
 * username. Tokens added through addOrUpdateToken get a back-reference to the session.
 */
package org.dalsavik.ttp.dispatcher.common.model;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DispatcherSession extends AbstractCacheObject{

	private static final long serialVersionUID = -455935980737202605L;

	transient Logger logger = LoggerFactory.getLogger(getClass());
	
	private User user = new User();
	private String apiKey;
	private String sourceSystem;
	
	//Session can contain different Tokens
	//Got uuid as key
	private Map<String, Token> token = new HashMap<String, Token>();
	
	@Override
	public boolean isValid() {
		//DispatcherSession only valid when user is set
		return super.isValid() && user != null
								&& StringUtils.isNotEmpty(user.getId()) 
								&& StringUtils.isNotEmpty(user.getUsername());
	}

	public void addOrUpdateToken(Token t){
		// Keys by the token's UID, so a token with an existing UID replaces the old one.
		token.put(t.getUID(), t);
		t.setSession(this);
	}
	
	public void removeToken(String tid){
		token.remove(tid);
	}
	
	public <T extends Token> T getToken(String tid) throws ClassCastException {
		Token t = token.get(tid);
		if(t == null){
			logger.error("Requested Token with ID '{}' not found, returning null", tid);
			return null;
		}
		// Unchecked cast: because of erasure, a wrong T fails with ClassCastException where the
		// caller assigns the result, not here.
		T result = (T) t;
		return result;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * Returns the live map, so changes made through it bypass addOrUpdateToken and do not set the
	 * session on tokens.
	 */
	public Map<String, Token> getToken(){
		return token;
	}
	
	public void setToken(Map<String, Token> token){
		this.token = token;
	}

	public String getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(String systemSource) {
		this.sourceSystem = systemSource;
	}
}
