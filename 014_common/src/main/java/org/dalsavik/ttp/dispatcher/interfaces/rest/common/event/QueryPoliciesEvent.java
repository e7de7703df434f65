/*
 * Pairs a policy-query token with its dispatcher session as a mutable holder whose fields setters
 * can replace after construction; unlike the other events here, it does not extend
 * ErrorThrowableEvent.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.common.event;

import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.QueryPoliciesToken;

public class QueryPoliciesEvent {
	private QueryPoliciesToken token;
	private DispatcherSession session;

	public QueryPoliciesEvent(QueryPoliciesToken token,
			DispatcherSession session) {
		this.token = token;
		this.session = session;
	}

	public QueryPoliciesToken getToken() {
		return token;
	}

	public void setToken(QueryPoliciesToken token) {
		this.token = token;
	}

	public DispatcherSession getSession() {
		return session;
	}

	public void setSession(DispatcherSession session) {
		this.session = session;
	}
}
