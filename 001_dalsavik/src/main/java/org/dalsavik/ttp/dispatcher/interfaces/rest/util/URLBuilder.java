/*
 * Builds URIs and URL strings for dispatcher REST and HTML endpoints by appending fixed paths to a
 * caller-given base URI. Where parameters are passed, an encoded query string is added.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.dalsavik.ttp.dispatcher.common.model.token.AddPatientToken;
import org.dalsavik.ttp.dispatcher.common.model.token.QueryPoliciesToken;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.dalsavik.ttp.dispatcher.interfaces.rest.resource.FunctionsMap;

public class URLBuilder {

	public static final String restUrlPath = "/rest";

	/**
	 * Only CREATE_PATIENT and CALL_SESSION yield a URI. CALL_SESSION ignores params and ends with
	 * a slash, and every other function returns null.
	 */
	public static URI get(FunctionsMap.Functions function, String baseUri, Map<String, String> params) throws URISyntaxException {
		switch (function) {
		case CREATE_PATIENT:
			return new URI(baseUri + "/html/createPatient" + concatParams(params));

		case CALL_SESSION:
			return new URI(baseUri + restUrlPath + "/sessions/");

		default:
			return null;
		}
	}

	@Deprecated
	public static URI get(Token t, String baseUri, Map<String, String> params) throws URISyntaxException {
		if (t instanceof AddPatientToken) {
			return new URI(baseUri + "/html/createPatient" + concatParams(params));
		} else if (t instanceof QueryPoliciesToken) {
			return new URI(baseUri + "/consent/policy/query" + concatParams(params));
		}
		return null;
	}

	public static String buildSessionUrl(String baseUri) {
		return baseUri + restUrlPath + "/sessions";
	}

	public static String buildTokenUrl(String sid, String baseUri) {
		return baseUri + restUrlPath + "/sessions/" + sid + "/tokens";
	}

	/**
	 * Values are UTF-8 URL-encoded but keys are not, and the trailing ampersand is dropped. For
	 * example, {a="x y", b="1"} gives ?a=x+y&b=1, in map iteration order. Null or empty params
	 * give an empty string.
	 */
	private static String concatParams(Map<String, String> params) {

		StringBuffer buf = new StringBuffer();
		if (params != null && !params.isEmpty()) {
			buf.append("?");
			for (String p : params.keySet()) {
				buf.append(p + "=" + URLEncoder.encode(String.valueOf(params.get(p)), StandardCharsets.UTF_8) + "&");
			}
			buf.deleteCharAt(buf.length() - 1);

			return buf.toString();
		}
		return "";
	}
}
