package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;

import org.dalsavik.ttp.dispatcher.common.config.QueryConsentConfig;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;

/**
 * One policy query for one patient: the signer (patientIdType, patientId) the consent is looked up
 * for, and the id the caller knows the patient by (idType, systemPatientId).
 */
public class PolicyQueryDTO implements Serializable {

	private static final long serialVersionUID = -4417283693311954566L;
	private final PolicyQuery query;
	private final QueryConsentConfig config = new QueryConsentConfig();
	private String patientId;
	private String patientIdType;
	private String systemPatientId;
	private String idType;

	/**
	 * Holds its own copy of the query, so the status set for one patient does not show for
	 * another patient asked with the same query. The system id starts as the patient id.
	 */
	public PolicyQueryDTO(PolicyQuery query, String patientId, String patientIdType) {
		this.query = new PolicyQuery(query.getKey(), query.getVersionRange());
		this.query.setStatus(query.getStatus());
		this.patientId = patientId;
		this.patientIdType = patientIdType;
		this.systemPatientId = patientId;
	}

	public PolicyQuery getQuery() {
		return query;
	}

	public String getPolicyId() {
		return query.getKey().getPolicyId();
	}

	/**
	 * This DTO's own settings; callers change them in place.
	 */
	public QueryConsentConfig getConfig() {
		return config;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientIdType() {
		return patientIdType;
	}

	public void setPatientIdType(String patientIdType) {
		this.patientIdType = patientIdType;
	}

	public String getSystemPatientId() {
		return systemPatientId;
	}

	public void setSystemPatientId(String systemPatientId) {
		this.systemPatientId = systemPatientId;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}
}
