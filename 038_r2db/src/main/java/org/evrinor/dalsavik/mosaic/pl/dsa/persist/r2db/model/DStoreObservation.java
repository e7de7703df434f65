/*
 * Maps a row of table observation, which owns value elements, entity sets and raw data rows, all
 * linked through an fk_observation_id column on the child tables. caseId and observationId are
 * indexed, pass through DStoreGeneric's empty-string mapping, and serve as the search keys of two
 * named queries. findByTimestamp uses the inherited entry and update times instead. The string
 * views show the child collections in full, by size, or as an indented tree.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "observation")
@NamedQueries({
		// The queries compare stored columns, where an empty id is held as " ", so a parameter
		// needs the same mapping the setters apply. findByTimestamp matches rows created or
		// updated at or after the given time.
		@NamedQuery(name = "DStoreObservation.findByKeys", query = "SELECT o FROM DStoreObservation o WHERE o.caseId = :caseId AND o.observationId = :observationId"),
		@NamedQuery(name = "DStoreObservation.findByCaseId", query = "SELECT o FROM DStoreObservation o WHERE o.caseId = :caseId"),
		@NamedQuery(name = "DStoreObservation.findByTimestamp", query = "SELECT o FROM DStoreObservation o WHERE o.entryTime >= :timestamp OR o.updateTime >= :timestamp") })
public class DStoreObservation extends DStoreGeneric implements Serializable
{
	private static final long	serialVersionUID			= -6866466437112776332L;
	// Also named in DStoreEntitySet's unique constraint, so the column constrained there is the
	// one this class's entitySet join column creates.
	public static final String	COLUMN_FK_OBSERVATION_ID	= "fk_observation_id";

	// Cascade ALL with orphanRemoval: children are saved and deleted with the observation, and a
	// child taken out of the list is deleted.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
	@JoinColumn(name = COLUMN_FK_OBSERVATION_ID)
	private List<DStoreValueElementAbstract>	valueElements	= new ArrayList<DStoreValueElementAbstract>();

	// Entity sets are owned the same way, and DStoreEntitySet's constraint allows at most one per
	// reference within this observation.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
	@JoinColumn(name = COLUMN_FK_OBSERVATION_ID)
	private List<DStoreEntitySet>				entitySet		= new ArrayList<DStoreEntitySet>();

	@Column(name = "case_id", nullable = true)
	@Index(name = "IDX_CASE_ID")
	private String								caseId;

	@Column(name = "observation_id", nullable = true)
	@Index(name = "IDX_OBSERVATION_ID")
	private String								observationId;

	// Cascade ALL but no orphanRemoval: raw data taken out of this list is not deleted for that
	// reason, while deleting the observation still cascades.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = COLUMN_FK_OBSERVATION_ID)
	private List<DStoreRawData>					rawDatas		= new ArrayList<DStoreRawData>();

	public DStoreObservation()
	{
		super();
	}

	public List<DStoreValueElementAbstract> getValueElements()
	{
		return valueElements;
	}

	public void setValueElements(List<DStoreValueElementAbstract> valueElements)
	{
		this.valueElements = valueElements;
	}

	public List<DStoreEntitySet> getEntitySet()
	{
		return entitySet;
	}

	public void setEntitySet(List<DStoreEntitySet> entitySets)
	{
		this.entitySet = entitySets;
	}

	public String getCaseId()
	{
		// Turns a stored " " back into "", so callers see the value they set.
		return getWorkaroundOracleEmptyStringAsNull(caseId);
	}

	public void setCaseId(String caseId)
	{
		this.caseId = setWorkaroundOracleEmptyStringAsNull(caseId);
	}

	public String getObservationId()
	{
		return getWorkaroundOracleEmptyStringAsNull(observationId);
	}

	public void setObservationId(String observationId)
	{
		this.observationId = setWorkaroundOracleEmptyStringAsNull(observationId);
	}

	public List<DStoreRawData> getRawDatas()
	{
		return rawDatas;
	}

	public void setRawDatas(List<DStoreRawData> rawDatas)
	{
		this.rawDatas = rawDatas;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// The full form prints every child collection, which reads the lazy collections.
		return "DStoreObservation [" + super.toString() + ", valueElements=" + valueElements + ", entitySet=" + entitySet + ", caseId=" + getWorkaroundOracleEmptyStringAsNull(caseId) + ", observationId=" + getWorkaroundOracleEmptyStringAsNull(observationId) + ", rawDatas=" + rawDatas + "]";
	}

	public String toShortString()
	{
		// Reports the child collections only by their sizes, so the log line stays short.
		return "DStoreObservation [" + super.toShortString() + ", valueElements.size()=" + (valueElements != null ? valueElements.size() : "null") + ", entitySet.size()=" + (entitySet != null ? entitySet.size() : "null") + ", caseId=" + getWorkaroundOracleEmptyStringAsNull(caseId) + ", observationId=" + getWorkaroundOracleEmptyStringAsNull(observationId) + ", rawDatas=" + (rawDatas != null ? rawDatas.size() : "null") + "]";
	}

	// show tree.class> <attribute> : <class or value> ...
	@Override
	public String toStyledString(Integer pos)
	{
		Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
		valueMap.put("valueElements", valueElements);
		valueMap.put("entitySet", entitySet);
		valueMap.put("caseId", getWorkaroundOracleEmptyStringAsNull(caseId));
		valueMap.put("observationId", getWorkaroundOracleEmptyStringAsNull(observationId));
		valueMap.put("rawDatas", rawDatas);
		// Fields appear in the order listed here, after which DStoreGeneric appends the id,
		// version and times.
		return toStyledString(valueMap, pos);
	}
}
