/*
 * Gathers the dispatcher's configuration sections (security, PSN, CM, consent PSN, events, server
 * and workflow manager) into one bean with a getter and setter per section. No field is
 * initialised here, so every getter returns null until its setter has run, and callers must allow
 * for that. The security field is declared transient, so any serializer that skips transient
 * fields leaves it out and a copy read back has it null.
 */
package org.dalsavik.ttp.dispatcher.common.config;

import org.dalsavik.ttp.dispatcher.common.config.cm.CmConfig;
import org.dalsavik.ttp.dispatcher.common.config.cm.ConsentPsnConfig;
import org.dalsavik.ttp.dispatcher.common.config.common.DispatcherEventConfig;
import org.dalsavik.ttp.dispatcher.common.config.common.ServerConfig;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnConfig;
import org.dalsavik.ttp.dispatcher.common.config.security.SecurityConfig;
import org.dalsavik.ttp.dispatcher.common.config.wfm.WorkflowManagerConfig;

/**
 * Dispatcher configuration
 */
public class DispatcherConfig {

	/**
	 * Configuration objekt of security functionality.
	 */
	private transient SecurityConfig securityConfig;
	
	/**
	 * Configuration objekt of the integrated Psn component.
	 */
	private PsnConfig psnConfig;
	
	/**
	 * Configuration objekt of the integrated Cm component.
	 */
	private CmConfig cmConfig;
	
	/**
	 * Holds the workflow name and the pattern from which ConsentPsnConfig builds PSN domain
	 * mapping ids.
	 */
	private ConsentPsnConfig consentPsnConfig;
	
	/**
	 * Configuration objekt of common specific things.
	 */
	private DispatcherEventConfig eventConfig;
	
	/**
	 * The field itself starts null, even though a ServerConfig built with its no-argument
	 * constructor carries defaults.
	 */
	private ServerConfig serverConfig;
	
	/**
	 * Workflow manager settings, null until set.
	 */
	private WorkflowManagerConfig wfmConfig;
	
	public SecurityConfig getSecurityConfig() {
		return securityConfig;
	}

	public void setSecurityConfig(SecurityConfig securityConfig) {
		this.securityConfig = securityConfig;
	}

	public PsnConfig getPsnConfig() {
		return psnConfig;
	}

	public void setPsnConfig(PsnConfig psnConfig) {
		this.psnConfig = psnConfig;
	}

	public CmConfig getCmConfig() {
		return cmConfig;
	}

	public void setCmConfig(CmConfig cmConfig) {
		this.cmConfig = cmConfig;
	}
	
	public ConsentPsnConfig getConsentPsnConfig() {
		return consentPsnConfig;
	}

	public void setConsentPsnConfig(ConsentPsnConfig consentPsnConfig) {
		this.consentPsnConfig = consentPsnConfig;
	}

	public DispatcherEventConfig getEventConfig() {
		return eventConfig;
	}

	public void setEventConfig(DispatcherEventConfig eventConfig) {
		this.eventConfig = eventConfig;
	}

	public ServerConfig getServerConfig() {
		return serverConfig;
	}

	public void setServerConfig(ServerConfig serverConfig) {
		this.serverConfig = serverConfig;
	}

	public WorkflowManagerConfig getWfmConfig() {
		return wfmConfig;
	}

	public void setWfmConfig(WorkflowManagerConfig wfmConfig) {
		this.wfmConfig = wfmConfig;
	}
}
