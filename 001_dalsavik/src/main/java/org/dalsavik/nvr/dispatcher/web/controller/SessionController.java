/*
 * Shared base for controllers that tie a web login to a dispatcher session. logInUser sends
 * loginModel through the login workflow and, on success, creates and registers a dispatcher
 * session, puts the login model into the session map and sets the NVRSID cookie plus the login
 * service's own session cookie. Later requests find that session again through getSession, which
 * reads NVRSID, loads the session and restores loginModel from its data. isLoggedIn combines
 * session validity with a workflow check of the stored ocSessionId, and removeSession deletes the
 * session.
 */
package org.dalsavik.nvr.dispatcher.web.controller;

import au.com.xprime.webapp.util.InetAddressUtil;

import java.io.IOException;
import java.util.Map;

import javax.ejb.EJB;
import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.exception.ValueNotFoundException;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.User;
import org.dalsavik.ttp.dispatcher.common.services.ISecurityManager;
import org.dalsavik.ttp.dispatcher.common.services.ISessionManager;
import org.dalsavik.ttp.nvr.dispatcher.common.model.OpenClinicaLoginModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionController extends CommonController {

	/**
	 * Current dispatcher session, set by logInUser and getSessionBySid and cleared by
	 * removeSession.
	 */
	DispatcherSession session;

	Logger logger = LoggerFactory.getLogger(getClass());

	@EJB
	protected ISessionManager sessionManager;
	@EJB
	protected ISecurityManager secManager;

	/**
	 * Holds the submitted credentials before login and, after getSession, the model stored in the
	 * dispatcher session.
	 */
	protected OpenClinicaLoginModel loginModel;

	public void logInUser() throws DispatcherException, TimeoutException, IOException {
		logger.trace(">> logInUser");

		// The workflow's returned model replaces the submitted one and decides whether a session
		// is created.
		loginModel = (OpenClinicaLoginModel) wfm.invokeWorkflow(loginModel, "vm:logIn?timeout=20000");
		logger.debug("Site of logInModel is {}", loginModel.getSite());

		if (loginModel.isLoggedIn()) {
			HttpServletResponse r = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();
			session = new DispatcherSession();
			session.setUser(new User());
			session.getUser().setUsername(loginModel.getUsername());
			session.getUser().setId(loginModel.getUsername());
			session.getData().put("IP", InetAddressUtil.getAddressFromRequest((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()));
			// The configured timeout is multiplied by 100 before being stored; parseInt throws if
			// the property is not an integer.
			session.setTimeOut(Integer.parseInt(propResolver.getProperty("nvr.properties","nvr.web.session.timeout"))*100);
			session.addData("loginModel", loginModel);

			sessionManager.createSession(session);

			getSessionMap().put("nvr.session.loginModel", loginModel);

			// The NVRSID cookie carries the session UID so getSession can find the session on
			// later requests.
			Cookie c = new Cookie("NVRSID", session.getUID());
			r.addCookie(c);

			// store OC-session id in the dispatcher session
            Cookie sc = (Cookie) loginModel.getCookies().get(0);
            // The first cookie of the login model is treated as the external session: its value is
            // kept for isLoggedIn and the cookie itself is sent back to the browser.
            session.addData("ocSessionId", sc.getValue());
            logger.debug("setting cookie '{}' with path '{}' and value '{}'", sc.getName(), sc.getPath(), sc.getValue());
            r.addCookie(sc); // re-use session-cookie from OC
		}

		logger.trace("<< logInUser");
	}

	/**
	 * Replaces the current session with the lookup result, which may be null.
	 */
	protected DispatcherSession getSessionBySid(String sid) {
		session = sessionManager.getSessionBySessionId(sid);
		return session;
	}

	// check if user is logged in.
	// looks up the session for the NVRSID cookie and asks OC whether its session is still valid.
	public boolean isLoggedIn() {
		// A fresh model gives setLoggedIn below a target even when no session can be found.
		if (loginModel == null) {
			loginModel = new OpenClinicaLoginModel();
		}

		try {
			if (session == null) {
				getSession();
			}


			boolean ocLoggedIn = false;

			// When the workflow says the external login has ended while the dispatcher session is
			// still valid, the NVRSID cookie is expired with max age 0 and loginModel reset.
			if (session != null) {
				// CHECK if user logged in OC - get ocSessionCookie from DDB
				ocLoggedIn = (Boolean) wfm.invokeWorkflow((Object) session.get("ocSessionId"), "vm:checkLoggedIn?timeout=20000");

				// session still valid but user logged out of OC
				if (!ocLoggedIn && session.isValid()) {
					HttpServletResponse r = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();
					Cookie c = getCookie("NVRSID");
					c.setMaxAge(0);
					r.addCookie(c);

					loginModel = new OpenClinicaLoginModel();
					logger.debug("Removed NVRSID Cookie");
				}
			}
			// Logged in only if a session exists, is valid and the external check succeeded; any
			// exception, such as a missing cookie, counts as logged out.
			loginModel.setLoggedIn(session == null ? false : (session.isValid() & ocLoggedIn));
			logger.debug("logged in ? {}", loginModel.isLoggedIn());
		} catch (Exception e) {
			logger.warn(e.getMessage());
			loginModel.setLoggedIn(false);
		}
		return loginModel.isLoggedIn();
	}

	public void removeSession() {
		sessionManager.deleteSession(session.getUID());
		session = null;
	}

	/**
	 * Throws ValueNotFoundException when the NVRSID cookie is absent; an unknown id leaves session
	 * null and loginModel unchanged.
	 */
	protected void getSession() throws ValueNotFoundException {
		Cookie c = getCookie("NVRSID");
		getSessionBySid(c.getValue());
		if (session != null) {
			loginModel = (OpenClinicaLoginModel) session.getData().get("loginModel");
			logger.debug("Site of logInModel is {}", loginModel.getSite());
		}
	}

	/**
	 * Returns the cookie only when the request map holds a Cookie object under that name.
	 */
	protected Cookie getCookie(String id) throws ValueNotFoundException {
		Map<String, Object> cookies = FacesContext.getCurrentInstance().getExternalContext().getRequestCookieMap();
		if (cookies.containsKey(id) && cookies.get(id) instanceof Cookie) {
			return (Cookie) cookies.get(id);
		}
		throw new ValueNotFoundException("No cookie found for id '" + id + "'");
	}

	public OpenClinicaLoginModel getLoginModel() {
		return loginModel;
	}

	public void setLoginModel(OpenClinicaLoginModel loginModel) {
		this.loginModel = loginModel;
	}
}
