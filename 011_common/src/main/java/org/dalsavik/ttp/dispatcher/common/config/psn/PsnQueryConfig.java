package org.dalsavik.ttp.dispatcher.common.config.psn;

public class PsnQueryConfig {
	
	/**
	 * configurations for the queryService
	 */

	private String sourceIdTypePattern;
	private String targetIdTypePattern;
	private boolean callbackOnly = true;
	/**
	 * When non-empty, createDTO uses this workflow by name and skips the search by source and
	 * target domain.
	 */
	private String psnWorkflow;
	/**
	 * Needed only when the workflow has a "newDomain" step. Each such call uses a copy named after
	 * the target domain.
	 */
	private PsnDomainTemplate template;
	
	public String getSourceIdTypePattern() {
		return sourceIdTypePattern;
	}
	public void setSourceIdTypePattern(String sourceIdTypePattern) {
		this.sourceIdTypePattern = sourceIdTypePattern;
	}
	public String getTargetIdTypePattern() {
		return targetIdTypePattern;
	}
	public void setTargetIdTypePattern(String targetIdTypePattern) {
		this.targetIdTypePattern = targetIdTypePattern;
	}
	public boolean isCallbackOnly() {
		return callbackOnly;
	}
	public void setCallbackOnly(boolean callbackOnly) {
		this.callbackOnly = callbackOnly;
	}
	public String getPsnWorkflow() {
		return psnWorkflow;
	}
	public void setPsnWorkflow(String psnWorkflow) {
		this.psnWorkflow = psnWorkflow;
	}
	public PsnDomainTemplate getTemplate() {
		return template;
	}
	public void setTemplate(PsnDomainTemplate domainTemplate) {
		this.template = domainTemplate;
	}
	
	
	
	
	
	

}
