/*
 * Holds default CM domain and id-type strings as plain properties, each null until its setter
 * runs.
 */
package org.dalsavik.ttp.dispatcher.common.config.cm;

public class CmConfig {

	private String defaultPolicyDomain;
	
	private String defaultConsentDomain;
	
	/**
	 * Reached only through the deprecated accessors below; no other field here is marked that way.
	 */
	private String defaultEventDomain;
	
	private String defaultSignerIdType;
	
	private String consentIdType;
	

	public String getDefaultSignerIdType() {
		return defaultSignerIdType;
	}

	public void setDefaultSignerIdType(String defaultSignerIdType) {
		this.defaultSignerIdType = defaultSignerIdType;
	}

	public String getDefaultPolicyDomain() {
		return defaultPolicyDomain;
	}

	public void setDefaultPolicyDomain(String defaultPolicyDomain) {
		this.defaultPolicyDomain = defaultPolicyDomain;
	}

	public String getDefaultConsentDomain() {
		return defaultConsentDomain;
	}

	public void setDefaultConsentDomain(String defaultConsentDomain) {
		this.defaultConsentDomain = defaultConsentDomain;
	}

	public String getConsentIdType() {
		return consentIdType;
	}

	public void setConsentIdType(String consentIdType) {
		this.consentIdType = consentIdType;
	}

	/**
	 * Deprecated, so callers get a compile warning, but the value is still stored and returned
	 * unchanged.
	 */
	@Deprecated
	public String getDefaultEventDomain() {
		return defaultEventDomain;
	}

	@Deprecated
	public void setDefaultEventDomain(String defaultEventDomain) {
		this.defaultEventDomain = defaultEventDomain;
	}
}
