// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// a module: texts and its policies.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModuleDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ModuleKeyDTO key;
	private String comment;
	private String text;
	private String title;
	private String externProperties;
	private List<PolicyDTO> policies = new ArrayList<>();

	public ModuleKeyDTO getKey() {
		return key;
	}

	public void setKey(ModuleKeyDTO key) {
		this.key = key;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExternProperties() {
		return externProperties;
	}

	public void setExternProperties(String externProperties) {
		this.externProperties = externProperties;
	}

	public List<PolicyDTO> getPolicies() {
		return policies;
	}

	public void setPolicies(List<PolicyDTO> policies) {
		this.policies = policies;
	}
}
