/*
 * Maps a row of table entity: a unique identifier, an optional link to a data dictionary
 * reference, a list of value elements it owns, and links to synonym entities. The identifier
 * passes through DStoreGeneric's empty-string mapping on every set and get, while id, version and
 * timestamps come from that base class. The named queries find an entity by its identifier and
 * find the entity sets whose entities list contains it, either as a count or as set ids. toString,
 * toShortString and toStyledString give full, compact and indented tree views for logging.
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
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * countUsageByEntity counts the entity sets whose entities collection contains the given entity,
 * and getUsageByEntity returns the ids of such sets, matched by entity id.
 */
@Entity
@Table(name = "entity")
@NamedQueries({ @NamedQuery(name = "DStoreEntity.findByIdentifier", query = "SELECT o FROM DStoreEntity o WHERE o.identifier = :identifier"),
		@NamedQuery(name = "DStoreEntity.countUsageByEntity", query = "SELECT count(es) FROM DStoreEntitySet es WHERE :entity MEMBER OF es.entities"),
		@NamedQuery(name = "DStoreEntity.getUsageByEntity", query = "SELECT es.id FROM DStoreEntitySet es JOIN es.entities e  WHERE  e.id = :id") })
public class DStoreEntity extends DStoreGeneric implements Serializable
{
	private static final long	serialVersionUID			= 6942694521109466003L;
	// Join column name shared with DStoreEntitySet, whose entity_set_relation table uses it for
	// the entity side, and with the value element rows below.
	public static final String	COLUMN_FK_ENTITY_ID			= "fk_entity_id";

	// Many entities may point at one reference; lazy fetching loads it only when it is accessed.
	@ManyToOne(fetch = FetchType.LAZY, optional = true)
	@JoinColumn(name = "fk_ddref_id", nullable = true, unique = false)
	private DataDictionaryRefCacheEntry	ddRefCacheEntry;

	@Column(name = "identifier", unique = true, nullable = false)
	private String						identifier;

	// Value element rows carry fk_entity_id; with cascade ALL and orphanRemoval they are saved and
	// deleted with this entity, and an element removed from the list is deleted.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
	@JoinColumn(name = COLUMN_FK_ENTITY_ID)
	private List<DStoreValueElementAbstract>	valueElements	= new ArrayList<DStoreValueElementAbstract>();

	// Synonym links are stored as pairs in entity_link, with this entity in fk_entity1 and the
	// synonym in fk_entity2; with no cascade, synonym entities must be persisted separately.
	@ManyToMany
	@JoinColumn(name = "fk_entity1", nullable = false)
	@JoinTable(name = "entity_link", joinColumns = @JoinColumn(name = "fk_entity1"), inverseJoinColumns = @JoinColumn(name = "fk_entity2"))
	private List<DStoreEntity>			synonymEntities	= new ArrayList<DStoreEntity>();

	public DStoreEntity()
	{
		super();
	}

	public String getIdentifier()
	{
		// Turns a stored " " back into "", so callers see the value they set.
		return getWorkaroundOracleEmptyStringAsNull(identifier);
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = setWorkaroundOracleEmptyStringAsNull(identifier);
	}

	public DataDictionaryRefCacheEntry getDdRefCacheEntry()
	{
		return ddRefCacheEntry;
	}

	public void setDdRefCacheEntry(DataDictionaryRefCacheEntry ddRefCacheEntry)
	{
		this.ddRefCacheEntry = ddRefCacheEntry;
	}

	public List<DStoreValueElementAbstract> getValueElements()
	{
		return valueElements;
	}

	public void setValueElements(List<DStoreValueElementAbstract> valueElements)
	{
		this.valueElements = valueElements;
	}

	public List<DStoreEntity> getSynonymEntities()
	{
		return synonymEntities;
	}

	public void setSynonymEntities(List<DStoreEntity> synonymEntities)
	{
		this.synonymEntities = synonymEntities;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "DStoreEntity [" + super.toString() + ", identifier=" + getWorkaroundOracleEmptyStringAsNull(identifier) + ", ddRefCacheEntry=" + ddRefCacheEntry + ", valueElements=" + (valueElements != null ? valueElements : "null") + "]";
	}

	public String toShortString()
	{
		// Reports collection sizes and the reference's short form instead of full contents, which
		// keeps the log line small.
		return "DStoreEntity [" + super.toShortString() + ", identifier=" + identifier + ", ddRefCacheEntry=" + (ddRefCacheEntry != null ? ddRefCacheEntry.toShortString() : "null") + ", valueElements.size()=" + (valueElements != null ? valueElements.size() : "null") + ", synonymEntities.size()=" + synonymEntities.size() + "]";
	}

	// show tree.class> <attribute> : <class or value> ...
	@Override
	public String toStyledString(Integer pos)
	{
		Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
		valueMap.put("identifier", getWorkaroundOracleEmptyStringAsNull(identifier));
		// The reference is rendered one level deeper, so its lines nest inside this object's
		// block.
		valueMap.put("ddRefCacheEntry", (ddRefCacheEntry != null ? ddRefCacheEntry.toStyledString(pos + 1) : "null"));
		valueMap.put("valueElements", (valueElements != null ? valueElements : "null"));
		// Only the synonym count is shown, so the linked entities are not rendered here.
		valueMap.put("synonymEntities.size()", synonymEntities.size());
		return super.toStyledString(valueMap, pos);
	}
}
