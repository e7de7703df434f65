/*
 * Holds configuration key strings; the current-value key appends ".current", giving
 * "dispatcher.config.current".
 */
package org.dalsavik.ttp.dispatcher.common.config;

public class ConfigKey {

	public static final String CONFIG = "dispatcher.config";
	
	public static final String CONFIG_CURRENT_VALUE = CONFIG + ".current";
}
