/*
 * Intercepts every request whose URL ends in .xhtml, logs at debug level whether the response
 * already carries a Set-Cookie header, and then passes request and response on to the rest of the
 * chain. The header is read before the chain runs, so cookies set later by the servlet are not
 * seen here. Nothing in the request or response is changed, and init and destroy do nothing.
 */
package org.dalsavik.nvr.dispatcher.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebFilter(urlPatterns = { "*.xhtml" })
public class CookieManipulationFilter implements Filter {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {

		// only the Set-Cookie header of the response is inspected
		if (resp != null && resp instanceof HttpServletResponse) {
			HttpServletResponse response = (HttpServletResponse) resp;
			// When several Set-Cookie headers exist, getHeader returns only the first; only its
			// presence is logged, never its content.
			String ocCookie = response.getHeader("Set-Cookie");
			logger.debug("set-cookie im response gesetzt: {}", ocCookie != null);
		}

		// let filter chain execute other filters and let the FacesServlet run
		chain.doFilter(req, resp);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
