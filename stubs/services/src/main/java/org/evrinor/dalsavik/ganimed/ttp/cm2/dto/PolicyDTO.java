// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// a policy of a module.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;

public class PolicyDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private PolicyKeyDTO key;
	private String comment;
	private String externProperties;

	public PolicyKeyDTO getKey() {
		return key;
	}

	public void setKey(PolicyKeyDTO key) {
		this.key = key;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getExternProperties() {
		return externProperties;
	}

	public void setExternProperties(String externProperties) {
		this.externProperties = externProperties;
	}
}
