package org.dalsavik.ttp.web.util;

import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.servlet.http.Cookie;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Cookies of the current Faces request. Values are URL-encoded, so text such as JSON with quotes
 * and commas stays one valid cookie value.
 */
public final class WebCookie {

	private static final int LONG_MAX_AGE = 365 * 24 * 60 * 60;

	private WebCookie() {
	}

	/**
	 * The request's cookie with the decoded value, or null when there is none.
	 */
	public static Cookie getUnsecureCookie(String name) {
		final Object cookie = FacesContext.getCurrentInstance().getExternalContext().getRequestCookieMap().get(name);
		if (cookie == null) {
			return null;
		}
		final Cookie copy = (Cookie) ((Cookie) cookie).clone();
		copy.setValue(URLDecoder.decode(copy.getValue(), StandardCharsets.UTF_8));
		return copy;
	}

	/**
	 * Adds a cookie for the application's context path that lasts a year and is also sent over
	 * plain HTTP.
	 */
	public static void setUnsecureLongCookie(String name, String value) {
		final ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
		final Map<String, Object> properties = new HashMap<>();
		properties.put("maxAge", LONG_MAX_AGE);
		properties.put("path", ec.getRequestContextPath().isEmpty() ? "/" : ec.getRequestContextPath());
		properties.put("secure", false);
		ec.addResponseCookie(name, URLEncoder.encode(value, StandardCharsets.UTF_8), properties);
	}
}
