/*
 * Holds a consent PSN workflow name and a pattern with placeholder tags that getPsnDomainMappingId
 * fills in.
 */
package org.dalsavik.ttp.dispatcher.common.config.cm;

import java.util.Map;

public class ConsentPsnConfig {

	private String consentPsnWorkflow;

	private String psnDomainMappingIdPattern;

	/**
	 * Placeholder tags meant as keys of the map passed to getPsnDomainMappingId.
	 */
	public static final String studyIdTag = "{studyId}";

	public static final String studyNameTag = "{studyName}";

	public static final String idTypeTag = "{idType}";

	public static final String workflowTag = "{workflow}";

	public String getConsentPsnWorkflow() {
		return consentPsnWorkflow;
	}

	public void setConsentPsnWorkflow(String consentPsnWorkflow) {
		this.consentPsnWorkflow = consentPsnWorkflow;
	}

	/**
	 * Replaces every occurrence of each map key in the pattern with its value, in map iteration
	 * order; e.g. pattern "psn_{studyId}" with {studyId}="S1" gives "psn_S1". Keys absent from the
	 * pattern change nothing; an unset pattern or a null value throws NullPointerException.
	 */
	public String getPsnDomainMappingId(Map<String, String> tagParameter) {
		String temp = String.copyValueOf(psnDomainMappingIdPattern.toCharArray());
		for (String tag : tagParameter.keySet()) {
			temp = temp.replace(tag, tagParameter.get(tag));
		}
		return temp;
	}

	public String getPsnDomainMappingIdPattern() {
		return psnDomainMappingIdPattern;
	}

	public void setPsnDomainMappingIdPattern(String psnDomainMappingIdPattern) {
		this.psnDomainMappingIdPattern = psnDomainMappingIdPattern;
	}

}
