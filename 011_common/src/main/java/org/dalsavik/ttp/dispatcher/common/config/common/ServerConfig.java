/*
 * Holds server settings with defaults: http, port "80", localhost, session timeout 3600, key name
 * "apiKey" and auditing on.
 */
package org.dalsavik.ttp.dispatcher.common.config.common;

public class ServerConfig {

	private String protocol = "http";
	
	/**
	 * Port is kept as a string, not a number.
	 */
	private String port = "80";
	
	private String domain = "localhost";
	
	/**
	 * Boxed Integer, so it can be set to null and callers unboxing the getter must handle that.
	 */
	private Integer sessionTimeOut = 3600;
	
	private String apiKeyName = "apiKey";
	
	private boolean enableAudit = true;
	
	/**
	 * Sets only protocol, port and domain; the timeout, key name and audit flag keep their
	 * defaults.
	 */
	public ServerConfig(String protocol, String port, String domain) {
		this.protocol = protocol;
		this.port = port;
		this.domain = domain;
	}
	
	/**
	 * Leaves every field at its default.
	 */
	public ServerConfig() {
		
	}
	
	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Integer getSessionTimeOut() {
		return sessionTimeOut;
	}

	public void setSessionTimeOut(Integer sessionTimeOut) {
		this.sessionTimeOut = sessionTimeOut;
	}

	public String getApiKeyName() {
		return apiKeyName;
	}

	public void setApiKeyName(String apiKeyName) {
		this.apiKeyName = apiKeyName;
	}

	public boolean isEnableAudit() {
		return enableAudit;
	}

	public void setEnableAudit(boolean enableAudit) {
		this.enableAudit = enableAudit;
	}
}
