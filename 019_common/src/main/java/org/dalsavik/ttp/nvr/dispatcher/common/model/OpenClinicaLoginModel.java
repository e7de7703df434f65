package org.dalsavik.ttp.nvr.dispatcher.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

/**
 * The study-system login of a web user: the credentials entered, and after vm:logIn the session
 * cookies, the logged-in flag and the user's site (null for a study-level user).
 */
public class OpenClinicaLoginModel implements Serializable {

	private static final long serialVersionUID = -2946018817216703151L;
	private String username;
	private String password;
	private boolean loggedIn = false;
	private String site;
	private final List<Cookie> cookies = new ArrayList<Cookie>();

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public List<Cookie> getCookies() {
		return cookies;
	}
}
