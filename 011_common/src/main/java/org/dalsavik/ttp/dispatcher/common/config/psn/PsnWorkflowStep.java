/*
 * Describes one workflow step: the action to run, which domain to use, a prefix regex and whether
 * the step starts from the original value or a PSN.
 */
package org.dalsavik.ttp.dispatcher.common.config.psn;

import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;

public class PsnWorkflowStep {
	
	private PsnAction action;
	private String domain;
	private String prefixRegex;
	private SourceValue sourceValue;
	
	/**
	 * PsnConfig.generateDTO compares domain to these four values ignoring case; any other domain
	 * string is used directly as the domain name.
	 */
	public static final String sourceDomain = "source";
	public static final String targetDomain = "target";
	/**
	 * For this value the domain is taken from the PSN prefix that prefixRegex matches, and
	 * prefixRegex is not read for the other kinds.
	 */
	public static final String parentDomain = "parent";
	public static final String newDomain = "newDomain"; 
	
	public PsnWorkflowStep() {
		
	}
	
	public PsnWorkflowStep(PsnAction action, String domain,
			String prefixRegex, SourceValue sourceValue) {
		super();
		this.action = action;
		this.domain = domain;
		this.prefixRegex = prefixRegex;
		this.sourceValue = sourceValue;
	}
	public PsnAction getAction() {
		return action;
	}
	public String getDomain() {
		return domain;
	}
	public String getPrefixRegex() {
		return prefixRegex;
	}
	public SourceValue getSourceValue() {
		return sourceValue;
	}
	public void setAction(PsnAction action) {
		this.action = action;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public void setPrefixRegex(String prefixRegex) {
		this.prefixRegex = prefixRegex;
	}
	public void setSourceValue(SourceValue sourceValue) {
		this.sourceValue = sourceValue;
	}

}
