package org.dalsavik.commons.audit.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.dalsavik.commons.audit.model.AuditEntry;

@Entity
@Table(name = "audit")
public class AuditEntryModel {

	/**
	 * Keys and values must not contain this delimiter or "=", or they will not read back intact.
	 */
	private static final String ADDITIONALDATA_DELIMITER = "###";

	/**
	 * Entry id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	protected Long id;

	/**
	 * Creation timestamp
	 */
	protected Date creationDate;

	/**
	 * User who did the operation
	 */
	protected String user;

	/**
	 * Event description (e.g. Update user)
	 */
	protected String event;

	/**
	 * Source of the audit entry (e.g. URL)
	 */
	protected String sourceProject;

	/**
	 * Affected object of the operation (e.g. untis-/id1)
	 */
	protected String affectedResource;

	/**
	 * addional informations like older values
	 */
	@Column(columnDefinition = "text")
	protected String additionalData;

	/**
	 * addition data in a map format
	 */
	@Transient
	protected Map<String, String> additionalDataMap = new HashMap<String, String>();

	public AuditEntryModel() {
	}

	public AuditEntryModel(final AuditEntry auditEntry) {
		this.setUser(auditEntry.getUser());
		this.setEvent(auditEntry.getEvent());
		this.setAffectedResource(auditEntry.getAffectedResource());
		this.setCreationDate(auditEntry.getCreationDate());
		this.setSourceProject(auditEntry.getSourceProject());
		// The entry's map is used by reference and must not be null, because it is iterated before
		// insert.
		this.additionalDataMap = auditEntry.getAdditionalData();
	}


	/**
	 * Re-parses the stored string into the map first, replacing any unsaved map entries.
	 */
	public String getAddData() {

		this.loadadditionalDataFromString();

		return this.additionalData;
	}

	/**
	 * @return the affectedResource
	 */
	public String getAffectedResource() {
		return this.affectedResource;
	}

	/**
	 * @return the creationDate
	 */
	public Date getCreationDate() {
		return this.creationDate;
	}

	/**
	 * @return the event
	 */
	public String getEvent() {
		return this.event;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * @return the sourceProject
	 */
	public String getSourceProject() {
		return this.sourceProject;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return this.user;
	}

	@PostLoad
	public void loadadditionalDataFromString() {
		// load additional data
		this.additionalDataMap = new HashMap<String, String>();
		if (this.additionalData != null) {
			// String.split drops trailing empty parts, so "a=1###b=2###" gives ["a=1", "b=2"].
			final String[] dataArray = this.additionalData.split(ADDITIONALDATA_DELIMITER);
			for (final String singleData : dataArray) {
				final String[] string = singleData.split("=");
				// Pieces with no "=", more than one "=", or an empty value such as "k=" split to a
				// length other than 2 and are skipped.
				if (string.length == 2) {
					final String key = string[0].trim();
					final String value = string[1].trim();
					this.additionalDataMap.put(key, value);
				}
			}
		}
	}

	/**
	 * The map is the source of truth on insert and update: any directly set string is overwritten,
	 * and an empty map stores "".
	 */
	@PreUpdate
	@PrePersist
	public void persistadditionalDataToString() {
		final StringBuilder addData = new StringBuilder();
		for (final Map.Entry<String, String> data : this.additionalDataMap.entrySet()) {
			addData.append(data.getKey());
			addData.append("=");
			addData.append(data.getValue());
			addData.append(ADDITIONALDATA_DELIMITER);
		}

		this.additionalData = addData.toString();
	}

	/**
	 * @param addData
	 *            the addData to set
	 */
	public void setAddData(final String addData) {
		this.additionalData = addData;

		this.loadadditionalDataFromString();
	}

	/**
	 * @param affectedResource
	 *            the affectedResource to set
	 */
	public void setAffectedResource(final String affectedResource) {
		this.affectedResource = affectedResource;
	}

	/**
	 * @param creationDate
	 *            the creationDate to set
	 */
	public void setCreationDate(final Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * @param eventName
	 *            the event to set
	 */
	public void setEvent(final String eventName) {
		this.event = eventName;
	}

	/**
	 * @param sourceProject
	 *            the sourceProject to set
	 */
	public void setSourceProject(final String sourceProject) {
		this.sourceProject = sourceProject;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(final String user) {
		this.user = user;
	}

}
