/*
 * A named policy with the status a signer gave it, plus a settable domain, version and comment;
 * the properties string comes from PropertyModel.
 */
package org.dalsavik.ttp.dispatcher.common.model;

/**
 * A policy of a consent domain and the status a signer gave it.
 */
public class Policy extends PropertyModel {

	private static final long serialVersionUID = 3530468722331633766L;

	public enum PolicyStatus {
		TRUE, FALSE, NOT_ASKED, NOT_CHOOSEN, UNKNOWN
	}

	private String name;
	private PolicyStatus status;
	private String domainName;
	private String version;
	private String comment;

	/**
	 * Name and status are set only here and have no setters, so a policy with another status has
	 * to be built as a new Policy.
	 */
	public Policy(String name, PolicyStatus status) {
		this.name = name;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public PolicyStatus getStatus() {
		return status;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
