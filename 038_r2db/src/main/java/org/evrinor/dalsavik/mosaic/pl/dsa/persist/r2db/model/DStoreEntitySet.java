/*
 * Maps a row of table entity_set: a required data dictionary reference and a many-to-many list of
 * DStoreEntity rows. The unique constraint pairs fk_ddref_id with fk_observation_id, which is the
 * column DStoreObservation uses to own its entity sets. As a result, one observation holds at most
 * one set per reference. The links are stored in entity_set_relation, and DStoreEntity's usage
 * queries read them through the entities list.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "entity_set", uniqueConstraints = { @UniqueConstraint(columnNames = { "fk_ddref_id", "fk_observation_id" }) })
public class DStoreEntitySet extends DStoreGeneric implements Serializable
{
	private static final long	serialVersionUID					= -5636933501855963379L;
	public static final String	COLUMN_FK_ENTITY_SET_ID				= "fk_entity_set_id";

	// optional = false together with nullable = false means a set cannot be saved without a
	// reference.
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "fk_ddref_id", nullable = false)
	private DataDictionaryRefCacheEntry	dataDictionaryRefCacheEntry;

	// Join table rows pair fk_entity_set_id with DStoreEntity's fk_entity_id; no cascade is set,
	// so the entities are persisted separately.
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "entity_set_relation", joinColumns = { @JoinColumn(name = COLUMN_FK_ENTITY_SET_ID, referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = DStoreEntity.COLUMN_FK_ENTITY_ID, referencedColumnName = "id") })
	private List<DStoreEntity>			entities							= new ArrayList<DStoreEntity>();

	public DataDictionaryRefCacheEntry getDdRefCacheEntry()
	{
		return dataDictionaryRefCacheEntry;
	}

	public void setDdRefCacheEntry(DataDictionaryRefCacheEntry dataDictionaryRefCacheEntry)
	{
		this.dataDictionaryRefCacheEntry = dataDictionaryRefCacheEntry;
	}

	public List<DStoreEntity> getEntities()
	{
		return entities;
	}

	public void setEntities(List<DStoreEntity> entities)
	{
		this.entities = entities;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "DStoreEntitySet [" + super.toString() + "dataDictionaryRefCacheEntry=" + dataDictionaryRefCacheEntry + ", entities=" + entities + "]";
	}

	public String toShortString()
	{
		// Calls toShortString on the reference directly, which relies on the required reference
		// being set.
		return "DStoreEntitySet [" + super.toShortString() + "dataDictionaryRefCacheEntry=" + dataDictionaryRefCacheEntry.toShortString() + ", entities.size()=" + (entities != null ? entities.size() : "null") + "]";
	}

	// show tree.class> <attribute> : <class or value> ...
	@Override
	public String toStyledString(Integer pos)
	{
		Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
		// The reference is rendered one indentation level deeper, so it nests inside this set's
		// block.
		valueMap.put("dataDictionaryRefCacheEntry", dataDictionaryRefCacheEntry.toStyledString(pos + 1));
		valueMap.put("entities", entities);
		return super.toStyledString(valueMap, pos);
	}
}
