/*
 * Event carrying a new dispatcher configuration both as a parsed DispatcherConfig and as its raw
 * text. Both fields have setters, and nothing here keeps the two in step.
 */
package org.dalsavik.ttp.dispatcher.common.events;

import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;

public class UpdateConfigurationEvent {
	private DispatcherConfig config;
	private String rawConfig;
	
	public String getRawConfig() {
		return rawConfig;
	}

	public void setRawConfig(String rawConfig) {
		this.rawConfig = rawConfig;
	}

	public	UpdateConfigurationEvent(DispatcherConfig config, String rawConfig){
		this.config = config;
		this.rawConfig = rawConfig;
	}

	public DispatcherConfig getConfig() {
		return config;
	}

	public void setConfig(DispatcherConfig config) {
		this.config = config;
	}
	
}
