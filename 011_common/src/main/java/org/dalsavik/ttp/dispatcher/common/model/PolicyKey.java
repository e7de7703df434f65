package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;

/**
 * A policy by its domain and id. Part of the dispatcher config XML, where it reads
 * &lt;key&gt;&lt;domain&gt;..&lt;/domain&gt;&lt;policyId&gt;..&lt;/policyId&gt;&lt;/key&gt;.
 */
public class PolicyKey implements Serializable {

	private static final long serialVersionUID = -1650440936424337442L;
	private String domain;
	private String policyId;

	public PolicyKey(String domain, String policyId) {
		this.domain = domain;
		this.policyId = policyId;
	}

	public String getDomain() {
		return domain;
	}

	public String getPolicyId() {
		return policyId;
	}

	@Override
	public String toString() {
		return domain + "/" + policyId;
	}
}
