package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;

/**
 * Asks for the status of a policy within a version range, e.g. "[1.0,2.0)". The status is UNKNOWN
 * until the consent query sets it.
 */
public class PolicyQuery implements Serializable {

	private static final long serialVersionUID = 8863434207001386025L;
	private final PolicyKey key;
	private final String versionRange;
	private Policy.PolicyStatus status = Policy.PolicyStatus.UNKNOWN;

	public PolicyQuery(PolicyKey key, String versionRange) {
		this.key = key;
		this.versionRange = versionRange;
	}

	public PolicyKey getKey() {
		return key;
	}

	public String getVersionRange() {
		return versionRange;
	}

	public Policy.PolicyStatus getStatus() {
		return status;
	}

	public void setStatus(Policy.PolicyStatus status) {
		this.status = status;
	}
}
