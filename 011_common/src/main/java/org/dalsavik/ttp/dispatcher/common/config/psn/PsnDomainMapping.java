package org.dalsavik.ttp.dispatcher.common.config.psn;

/**
 * One source and target pair a workflow serves, plus the id used by createDTOWithWorkflowId.
 * Lookups call equalsIgnoreCase on these fields, so a null field throws during the search.
 */
public class PsnDomainMapping {
	
	/** Mapping between domains the workflow will be used for 
	 * the mapping consists of a source domain and a target domain
	 */
	
	private String sourceDomain;
	private String targetDomain;
	private String id;
	
	public PsnDomainMapping() {
		
	}
	
	public PsnDomainMapping(String sourceDomain, String targetDomain, String id) {
		this.sourceDomain = sourceDomain;
		this.targetDomain = targetDomain;
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	public String getSourceDomain() {
		return sourceDomain;
	}
	public String getTargetDomain() {
		return targetDomain;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSourceDomain(String sourceDomain) {
		this.sourceDomain = sourceDomain;
	}
	public void setTargetDomain(String targetDomain) {
		this.targetDomain = targetDomain;
	}
	
	

}
