/*
 * Maps string keys to DispatcherEvent settings; the map starts empty, and setEvents replaces it
 * outright.
 */
package org.dalsavik.ttp.dispatcher.common.config.common;

import java.util.HashMap;
import java.util.Map;

public class DispatcherEventConfig {

	private Map<String, DispatcherEvent> events = new HashMap<>();
	
	
	public Map<String, DispatcherEvent> getEvents() {
		return events;
	}

	public void setEvents(Map<String, DispatcherEvent> events) {
		this.events = events;
	}
	
}
