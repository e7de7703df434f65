/*
 * JPA entity for one named event of a consent domain, stored in consent_query_event together with
 * its list of policy queries. Name and domain together select an event through the "getEvent"
 * named query. Policies are loaded eagerly and are saved and deleted with their event. A policy
 * removed from the list is deleted as an orphan.
 */
package org.dalsavik.ttp.dispatcher.common.services.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * An event of a consent domain and the policies to query for it (ConsentEventMappingService).
 */
@Entity
@Table(name = "consent_query_event")
@NamedQuery(name = "getEvent", query = "select e from ConsentQueryEventEntity e where e.name=:name and e.domain=:domain")
public class ConsentQueryEventEntity implements Serializable {

	private static final long serialVersionUID = -3322740929035937373L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "name", nullable = false)
	private String name;

	@Column(name = "domain", nullable = false)
	private String domain;

	/**
	 * A JoinColumn on a unidirectional OneToMany puts event_id in consent_policy_query. Eager
	 * fetch keeps the policies readable after the entity manager is closed.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "event_id")
	private List<PolicyQueryEntity> policies = new ArrayList<PolicyQueryEntity>();

	public ConsentQueryEventEntity() {
	}

	/**
	 * Policies start empty and are added through getPolicies, which returns the live list.
	 */
	public ConsentQueryEventEntity(String name, String domain) {
		this.name = name;
		this.domain = domain;
	}

	public List<PolicyQueryEntity> getPolicies() {
		return policies;
	}
}
