package org.dalsavik.ttp.web.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter that stores the request parameters in the session when the session is
 * created and, on the next request to an .xhtml page, redirects to that page with
 * the original request parameters restored.
 */
@WebFilter("/*")
public class RestoreRequestParametersAfterSessionCreationFilter implements Filter {
	private static final String QUERY = "query";

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		final HttpServletRequest httpRequest = (HttpServletRequest) request;
		final HttpServletResponse httpResponse = (HttpServletResponse) response;
		// session exists, .xhtml is target
		if ((httpRequest.getSession(false) != null) && (httpRequest.getSession().getAttribute(QUERY) != null) && httpRequest.getRequestURL().toString().endsWith(".xhtml")) {
			// getSession() here only runs after getSession(false) found a session, so it never
			// creates one.
			final String query = httpRequest.getSession().getAttribute(QUERY).toString();
			logger.debug("Restored request parameters {} from session \"{}\"", query, httpRequest.getSession().getId());
			// Removed before redirecting; otherwise the redirected request would find it again and
			// redirect endlessly.
			httpRequest.getSession().removeAttribute(QUERY);
			// Uses the current request's URI, so the parameters land on whichever .xhtml page is
			// requested next. The chain is not called for this request.
			httpResponse.sendRedirect(httpRequest.getRequestURI() + "?" + query);
		} else {
			// session does not exist, request points to .xhtml, call has parameters
			if ((httpRequest.getSession(false) == null) && httpRequest.getRequestURL().toString().endsWith(".xhtml") && (httpRequest.getParameterMap() != null) && !httpRequest.getParameterMap().isEmpty()) {
				// create session
				final HttpSession httpSession = httpRequest.getSession(true);
				// Only the query string is stored. If it is null, setAttribute with null stores
				// nothing and no redirect follows.
				httpSession.setAttribute(QUERY, httpRequest.getQueryString());
				logger.debug("Created session \"{}\" and stored request parameters {} in session", httpSession.getId(), httpRequest.getParameterMap());
			}
			// Every request that is not redirected passes through unchanged.
			chain.doFilter(request, response);
		}
	}
}
