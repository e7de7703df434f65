package org.dalsavik.ttp.dispatcher.common.services;

import java.util.List;

import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;

/**
 * The single-session lookups return null when nothing matches, so callers must check.
 * createSession() builds a session with an initialized token, and createSession(s) persists the
 * given one. updateUtilizationDate is keyed by a token id, not a session id. removeInvalidSessions
 * and removeAllSessions delete from the database.
 */
public interface ISessionManager {

	/** @return Returns an session with initialized token */
	public DispatcherSession createSession();

	/** @return a list of all available sessions mapped by session id */
	public List<DispatcherSession> getAllSessions();

	/** @return a session by its session id */
	public DispatcherSession getSessionBySessionId(String sessionId);

	/** @param sessionId delete session for a given id */
	public void deleteSession(String sessionId);

	/** updates/persists session */
	public void updateSession(DispatcherSession s);

	/** @param utId any token id of the session
	 * @return the session if found, otherwise null */
	public DispatcherSession getSessionFromByDataKey(String utId);

	/** @param s session to test
	 * @return false if session has no token, no dto or dto was invalidated, true otherwise */
	public boolean isSessionValid(DispatcherSession s);

	/** @param s
	 * @return the persisted session */
	DispatcherSession createSession(DispatcherSession s);

	/** @param tokenId
	 * @return the token object to identify the initial dto */
	Token getToken(String tokenId);

	/** Obtain a session by token identifier
	 * @param tokenId of the token which belongs to the session
	 * @return the session the token belongs to, if found otherwise null */
	DispatcherSession getSessionByTokenId(String tokenId);

	/** sessions that are not invalidated
	 * @return list of those sessions */
	List<DispatcherSession> getValidSessions();

	/** sessions that <b> are </b> invalidated
	 * @return list of those sessions */
	List<DispatcherSession> getInvalidSessions();

	/** removes all invalid sessions from database */
	public void removeInvalidSessions();

	/** removes all active sessions from database */
	public void removeAllSessions();

	/** updates the last utilization date of a dispatcher session {@link DispatcherSession#setUtilized(java.util.Date)} */
	public void updateUtilizationDate(String TokenId);
}
