/*
 * Maps an inner node of the value element tree to value_element_group, adding an optional data
 * dictionary reference and an optional owning entity to the shared fields of
 * DStoreValueElementAbstract. It holds no value history, so it only groups child nodes, and the
 * base class's named lookup queries never return it.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(
                name = "value_element_group")
public class DStoreValueElementGroup extends DStoreValueElementAbstract implements Serializable
{

    private static final long serialVersionUID = -356043791098598003L;


    /**
     * Lazy and optional, like entity below, so a group can be saved with neither reference set.
     */
    @ManyToOne(
                    fetch = FetchType.LAZY,
                    optional = true)
    @JoinColumn(
                    name = DataDictionaryRefCacheEntry.COLUMN_FK_DDREFCACHEENTRY_ID,
                    nullable = true)
    private DataDictionaryRefCacheEntry dataDictionaryRefCacheEntry;

    @ManyToOne(
                    fetch = FetchType.LAZY,
                    optional = true)
    @JoinColumn(
                    name = "fk_entity_id",
                    nullable = true)
    private DStoreEntity                entity;

    public DataDictionaryRefCacheEntry getDataDictionaryRefCacheEntry()
    {
        return dataDictionaryRefCacheEntry;
    }

    public void setDataDictionaryRefCacheEntry(DataDictionaryRefCacheEntry dataDictionaryRefCacheEntry)
    {
        this.dataDictionaryRefCacheEntry = dataDictionaryRefCacheEntry;
    }

    public DStoreEntity getEntity()
    {
        return this.entity;
    }

    public void setEntity(DStoreEntity entity)
    {
        this.entity = entity;
    }

    /**
     * Uses the entity's short form, so printing a group does not expand the whole entity.
     */
    @Override
    public String toString()
    {
        return "DStoreValueElementGroup [" + super.toString() + ", entity=" + (this.entity != null ? this.entity.toShortString() : "null")
                        + ", dataDictionaryRefCacheEntry=" + (this.dataDictionaryRefCacheEntry != null ? this.dataDictionaryRefCacheEntry.toString() : "null") + "]";
    }

    @Override
    public String toShortString()
    {
        return "DStoreValueElementGroup [" + super.toShortString() + ", entity=" + (this.entity != null ? this.entity.toShortString() : "null")
                        + ", dataDictionaryRefCacheEntry.getUniformResourceLocator()=" + (this.dataDictionaryRefCacheEntry != null ? this.dataDictionaryRefCacheEntry.toShortString() : "null") + "]";
    }

    /**
     * The reference is styled one level deeper (pos + 1) so it nests under this group, while the
     * entity stays on one line; both keys come before the base fields.
     */
    @Override
    public String toStyledString(Integer pos)
    {
        Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
        valueMap.put("entity", this.entity != null ? this.entity.toShortString() : "null");
        valueMap.put("dataDictionaryRefCacheEntry", this.dataDictionaryRefCacheEntry != null ? this.dataDictionaryRefCacheEntry.toStyledString(pos + 1) : "null");
        return super.toStyledString(valueMap, pos);
    }

}
