/*
 * Holds four string constants used as alias context names.
 */
package org.dalsavik.ttp.dispatcher.common.config;

public class AliasContext {

	public static final String PSN_CONTEXT = "PSN";
	
	public static final String CM_CONTEXT = "CM";
	
	public static final String API_KEY_2_SYSTEM = "ApiKey2System";
	
	public static final String EPIX  = "EPIX";
}
