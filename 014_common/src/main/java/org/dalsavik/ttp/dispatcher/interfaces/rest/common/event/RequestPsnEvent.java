/*
 * Bundles a PSN request token with its dispatcher session into an ErrorThrowableEvent, so both
 * travel together to whatever handles the event.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.common.event;

import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.RequestPsnToken;

/**
 * Both fields stay mutable through setters, and the constructor stores whatever it is given,
 * including null, without checks.
 */
public class RequestPsnEvent extends ErrorThrowableEvent {
	private RequestPsnToken token;
	private DispatcherSession session;

	public RequestPsnEvent(RequestPsnToken token, DispatcherSession session) {
		this.token = token;
		this.session = session;
	}

	public RequestPsnToken getToken() {
		return token;
	}

	public void setToken(RequestPsnToken token) {
		this.token = token;
	}

	public DispatcherSession getSession() {
		return session;
	}

	public void setSession(DispatcherSession session) {
		this.session = session;
	}
}
