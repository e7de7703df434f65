/*
 * JPA entity for one row of consent_policy_query: a policy domain, id and version range stored as
 * plain columns. ConsentQueryEventEntity owns these rows through its event_id join column, and
 * getPolicyQuery turns a row into a PolicyQuery model.
 */
package org.dalsavik.ttp.dispatcher.common.services.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.dalsavik.ttp.dispatcher.common.model.PolicyKey;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;

/**
 * A policy asked for by a consent query event: policy domain, id and version range.
 */
@Entity
@Table(name = "consent_policy_query")
public class PolicyQueryEntity implements Serializable {

	private static final long serialVersionUID = 6126470307434862553L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "policy_domain")
	private String policyDomain;

	@Column(name = "policy_id")
	private String policyId;

	@Column(name = "version_range")
	private String versionRange;

	public PolicyQueryEntity() {
	}

	public PolicyQueryEntity(String policyDomain, String policyId, String versionRange) {
		this.policyDomain = policyDomain;
		this.policyId = policyId;
		this.versionRange = versionRange;
	}

	/**
	 * Builds a new PolicyQuery on every call from the stored strings, so setting a status on the
	 * result leaves the entity unchanged.
	 */
	public PolicyQuery getPolicyQuery() {
		return new PolicyQuery(new PolicyKey(policyDomain, policyId), versionRange);
	}
}
