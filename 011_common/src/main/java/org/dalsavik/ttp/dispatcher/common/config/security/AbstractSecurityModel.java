package org.dalsavik.ttp.dispatcher.common.config.security;

/**
 * Identifier and description shared by the actors and roles of the security config.
 */
public abstract class AbstractSecurityModel {

	private String identifier;
	private String description;

	public AbstractSecurityModel() {
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
