// Stand-in for a third-party web utility that no package registry serves (see README
// "Stand-ins"): the client address of a request.
package au.com.xprime.webapp.util;

import javax.servlet.http.HttpServletRequest;

public class InetAddressUtil {

	/** the first address of X-Forwarded-For (the client behind proxies), else the peer address */
	public static String getAddressFromRequest(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty()) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
