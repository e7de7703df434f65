/*
 * Holds two flags for consent queries; the setters return this so calls can be chained, e.g. new
 * QueryConsentConfig().setIgnoreVersionNumber(true).setUnknownStateIsConsideredAsDeclined(false).
 */
package org.dalsavik.ttp.dispatcher.common.config;

public class QueryConsentConfig {
	
	
	/** Generated serial version uid */
	private static final long serialVersionUID = 1365503220259326669L;
	
	private boolean ignoreVersionNumber = false;
	
	/**
	 * Defaults to true, so without configuration an unknown state counts as declined.
	 */
	private boolean unknownStateIsConsideredAsDeclined = true;
	
	public boolean isIgnoreVersionNumber() {
		return ignoreVersionNumber;
	}

	public QueryConsentConfig setIgnoreVersionNumber(boolean ignoreVersionNumber) {
		this.ignoreVersionNumber = ignoreVersionNumber;
		return this;
	}

	public boolean isUnknownStateIsConsideredAsDeclined() {
		return unknownStateIsConsideredAsDeclined;
	}

	public QueryConsentConfig setUnknownStateIsConsideredAsDeclined(boolean unknownStateIsConsideredAsDeclined) {
		this.unknownStateIsConsideredAsDeclined = unknownStateIsConsideredAsDeclined;
		return this;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
