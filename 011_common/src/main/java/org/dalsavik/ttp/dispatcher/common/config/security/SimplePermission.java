package org.dalsavik.ttp.dispatcher.common.config.security;

/**
 * Allows one action on one object, e.g. action "create" on object "session".
 */
public class SimplePermission {

	private String action;
	private String object;
	private String description;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
