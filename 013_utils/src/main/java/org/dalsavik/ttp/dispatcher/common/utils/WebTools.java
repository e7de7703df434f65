package org.dalsavik.ttp.dispatcher.common.utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebTools {

	static Logger logger = LoggerFactory.getLogger(WebTools.class);

	/**
	 * Replaces every occurrence of each key of the map in the URL with its
	 * value.
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String replacePlaceHolderInURL(String url, Map<String, String> params) {
		for (String p : params.keySet()) {
			url = url.replace(p, params.get(p));
		}
		return url;
	}

	public static String replacePlaceHolderInURL(String url, String param, String newValue) {
		Map<String, String> params = new HashMap<>();
		params.put(param, newValue);
		return replacePlaceHolderInURL(url, params);
	}

	/**
	 * Replaces a place holder in a URL as defined by parameter. The function
	 * expects the place holder parameter names to be surounded by a first and
	 * last enclosing character, by default these are open curly and close
	 * curly, resp. ( { and } ).
	 * 
	 * @param url
	 * @param params
	 * @param firstEnclosingChar
	 * @param lastEnclosingChar
	 * @return
	 */
	public static String replacePlaceHolderInURL(String url, Map<String, String> params, Character firstEnclosingChar,
			Character lastEnclosingChar) {
		for (String p : params.keySet()) {
			url = url.replace(firstEnclosingChar.toString() + p + lastEnclosingChar.toString(), params.get(p));
		}
		return url;
	}

	/**
	 * Replace a GET parameter of the URL with the new value, pls keep in mind
	 * that you will need to URL encode this string. (NOTE: This function does
	 * NOT do this!)
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String replaceGetParameterInURL(String url, Map<String, String> params) {
		for (String p : params.keySet()) {
			// Check if the parameters are sitting in the middle of the URL or
			// are at the end of it
			if (url.matches(".+[?&]" + p + "=.+[&].+")) {
				url = url.replaceAll("(?<=[?&])" + p + "=[^&]+&", p + "=" + params.get(p) + "&");
			} else if (url.matches(".+[?&]" + p + "=.+$")) {
				url = url.replaceAll("(?<=[?&])" + p + "=.+", p + "=" + params.get(p));
			} else {
				logger.warn("Parameter '{}' not found in URL '{}'", p, url);
			}
		}
		return url;
	}

	/**
	 * Replace a GET parameter of the URL with the new value, pls keep in mind
	 * that you will need to URL encode this string. (NOTE: This function does
	 * NOT do this!)
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String replaceGetParameterInURL(String url, String param, String newValue) {
		Map<String, String> params = new HashMap<>();
		params.put(param, newValue);
		return replaceGetParameterInURL(url, params);
	}

	/**
	 * Remove a GET parameter from the given URL
	 * 
	 * @param url
	 * @param p
	 * @return
	 */
	public static String removeGetParameterInURL(String url, String p) {
		// Check if this is the beginning of a bunch of parameters
		if (url.matches(".+[?]" + p + "=.+[&].+")) {
			url = url.replaceAll("[?]" + p + "=[^&]+&", "?");
		}
		// Check if we are placed in the middle of the parameter list
		else if (url.matches(".+[&]{1}" + p + "=.+[&].+")) {
			url = url.replaceAll("[&]" + p + "=[^&]+&", "&");
		}
		// Check if we are at the end of the parameter list
		else if (url.matches(".+[?]" + p + "=.+$")) {
			url = url.replaceAll("[?]" + p + "=.+", "");
		}
		// Check if we are trailing of the parameter list
		else if (url.matches(".+[&]" + p + "=.+$")) {
			url = url.replaceAll("[&]" + p + "=.+", "");
		} else {
			logger.warn("Parameter '{}' not found in URL '{}'", p, url);
		}
		return url;
	}
}
