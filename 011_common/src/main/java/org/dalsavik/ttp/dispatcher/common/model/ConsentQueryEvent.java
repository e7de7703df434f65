package org.dalsavik.ttp.dispatcher.common.model;

/**
 * An event of a consent domain, the key its policy queries are mapped to.
 */
public class ConsentQueryEvent {

	private final String name;
	private final String domain;

	public ConsentQueryEvent(String name, String domain) {
		this.name = name;
		this.domain = domain;
	}

	public String getName() {
		return name;
	}

	public String getDomain() {
		return domain;
	}
}
