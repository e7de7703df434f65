/*
 * Joins values with a separator and splits such strings back into parts by position, with "_" as
 * the fixed separator for the first and second parts.
 */
package org.dalsavik.nvr.dispatcher.web.utils;

import org.apache.commons.lang3.StringUtils;

public class IdConverter {
	public static final String SEPERATOR = "_";
	
	public static String concatValues(String sep, String... values) {
		return StringUtils.join(values, sep);
	}
	
	public static String getChunk(String value, String sep, int chunk) {
		// split reads sep as a regular expression, and an index past the last part throws
		// ArrayIndexOutOfBoundsException.
		return value.split(sep)[chunk];
	}
	
	public static String getPatId(String value) {
		return value.split(SEPERATOR)[0];
	}
	
	public static String getFallNr(String value) {
		return value.split(SEPERATOR)[1];
	}
}
