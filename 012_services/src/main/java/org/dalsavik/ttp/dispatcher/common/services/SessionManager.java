/*
 * Keeps dispatcher sessions in memory, keyed by each session's UID, and finds them by session ID,
 * data key or token ID. Validity uses the session timeout from the current dispatcher
 * configuration, given in seconds and set on the session before each check. A scheduled job at
 * hour 23 each day removes invalid sessions. The bean starts eagerly after the Audit bean and uses
 * bean-managed concurrency, so all shared state is the concurrent map.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Startup
@DependsOn("Audit")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class SessionManager implements ISessionManager {

	Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Iterating this map while other calls add or remove sessions sees a weakly consistent view
	 * and does not throw ConcurrentModificationException.
	 */
	private volatile ConcurrentHashMap<String, DispatcherSession> sessions = new ConcurrentHashMap<String, DispatcherSession>();

	@EJB
	private IAudit audit;

	@EJB
	private IConfigManager config;

	@Override
	public DispatcherSession createSession() {
		DispatcherSession s = new DispatcherSession();
		sessions.put(s.getUID(), s);
		logger.trace("New session created. sessionId: '{}'", s.getUID());
		return s;
	}

	@Override
	public DispatcherSession createSession(DispatcherSession s) {
		// A stored session with the same UID is replaced.
		sessions.put(s.getUID(), s);
		logger.trace("New session created. sessionId: '{}'", s.getUID());
		return s;
	}

	@Schedule(dayOfWeek = "*", hour = "23")
	public void cleanUp() {
		List<String> invalidIDs = new ArrayList<String>();
		for (String sid : this.sessions.keySet()) {
			// A session removed by another thread between keySet and get yields null, which
			// isSessionValid reports as valid, so it is not counted.
			if (!isSessionValid(sessions.get(sid))) {
				invalidIDs.add(sid);
			}

		}
		for (String sid : invalidIDs) {
			sessions.remove(sid);
		}
		logger.info("### '{}' invalid sessions removed", invalidIDs.size());
	}

	@Override
	public DispatcherSession getSessionBySessionId(String sessionId) {
		DispatcherSession s = sessions.get(sessionId);
		if (s == null) {
			logger.warn("### Session with SessionId '{}' not found, returning null", sessionId);
		}
		return s;
	}

	@Override
	public void deleteSession(String sessionId) {
		sessions.remove(sessionId);

	}

	@Override
	public void updateSession(DispatcherSession session) {
		sessions.put(session.getUID(), session);
	}

	@Override
	public List<DispatcherSession> getAllSessions() {
		List<DispatcherSession> result = new ArrayList<DispatcherSession>();
		for (Map.Entry<String, DispatcherSession> entry : sessions.entrySet()) {
			result.add(entry.getValue());
		}
		return result;

	}

	/**
	 * Returns the first session whose data map holds the key. Map iteration order is unspecified,
	 * so if several sessions hold the key, any one of them may be returned.
	 */
	public DispatcherSession getSessionFromByDataKey(String dataKey) {

		for (Map.Entry<String, DispatcherSession> entry : sessions.entrySet()) {
			if (entry.getValue().getData().containsKey(dataKey)) {
				return entry.getValue();
			}
		}

		logger.warn("### dataKey not found in any session");
		return null;
	}

	public boolean isSessionValid(DispatcherSession session) {
		// Read outside the try, so a missing dispatcher or server config throws instead of being
		// caught.
		Integer timeout = this.config.getDispatcherConfig().getServerConfig().getSessionTimeOut();
		try {
			// Example: a timeout of 1800 seconds becomes 1800000 ms, which is set on the session
			// before isValid is asked.
			Integer timeoutMs = timeout * 1000;
			session.setTimeOut(timeoutMs);
			return session.isValid();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Any error during the check, such as a null session or a null timeout, counts the
			// session as valid, so it is kept rather than removed.
			return true;
		}
	}

	public void updateUtilizationDate(String tokenId) {

		try {
			// An unknown token ID yields null here, and the resulting NullPointerException is only
			// logged.
			DispatcherSession session = getSessionByTokenId(tokenId);
			session.updateUtilizationDate();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	@Override
	public Token getToken(String tokenId) {
		for (Map.Entry<String, DispatcherSession> entry : sessions.entrySet()) {
			if (entry.getValue().getToken().containsKey(tokenId)) {
				return entry.getValue().getToken().get(tokenId);
			}
		}
		return null;
	}

	@Override
	public DispatcherSession getSessionByTokenId(String tokenId) {
		for (Map.Entry<String, DispatcherSession> entry : sessions.entrySet()) {
			if (entry.getValue().getToken().containsKey(tokenId)) {
				// Returns the session the token refers to, not the map entry in which the token
				// was found.
				return entry.getValue().getToken().get(tokenId).getSession();
			}
		}
		return null;
	}

	@Override
	public List<DispatcherSession> getValidSessions() {

		List<DispatcherSession> result = new ArrayList<DispatcherSession>();
		for (String sid : this.sessions.keySet()) {
			DispatcherSession s = sessions.get(sid);
			// The null check skips a session removed between keySet and get.
			if (s != null && isSessionValid(s)) {
				result.add(s);
			}

		}
		// The result is a read-only snapshot; later changes to the map do not appear in it.
		return Collections.unmodifiableList(result);
	}

	@Override
	public List<DispatcherSession> getInvalidSessions() {
		List<DispatcherSession> result = new ArrayList<DispatcherSession>();
		for (String sid : this.sessions.keySet()) {
			// A session that vanished before this check yields null, which isSessionValid reports
			// as valid, so it is left out.
			if (!isSessionValid(sessions.get(sid))) {
				result.add(sessions.get(sid));
			}

		}
		return Collections.unmodifiableList(result);
	}

	@Override
	public void removeInvalidSessions() {
		// Does the same work as the nightly cleanUp, run on demand.
		this.cleanUp();
	}
	
	@Override
	public void removeAllSessions() {
		sessions.clear();
	}
}
