/*
 * Carries the context of one audit entry to the observers: session, token, user, event name,
 * source project and a map of additional data. Every field is final and set once in the
 * constructor, so only the contents of the map can change after the event is built.
 */
package org.dalsavik.ttp.dispatcher.common.events;

import java.util.Map;

import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;

/**
 * Fired before an audit entry is written. Observers may change the additional data, which the
 * entry then takes over.
 */
public class AuditEvent {

	private final DispatcherSession session;
	private final Token token;
	private final Map<String, String> additionalAuditData;
	private final String user;
	private final String event;
	private final String sourceProject;

	public AuditEvent(DispatcherSession session, Token token, Map<String, String> additionalData, String user, String event,
			String sourceProject) {
		this.session = session;
		this.token = token;
		// The map is stored as given, not copied. Entries an observer puts or removes are
		// therefore seen by any holder of the same map reference.
		this.additionalAuditData = additionalData;
		this.user = user;
		this.event = event;
		this.sourceProject = sourceProject;
	}

	public Map<String, String> getAdditionalAuditData() {
		return additionalAuditData;
	}

	public DispatcherSession getSession() {
		return session;
	}

	public Token getToken() {
		return token;
	}

	public String getUser() {
		return user;
	}

	public String getEvent() {
		return event;
	}

	public String getSourceProject() {
		return sourceProject;
	}
}
