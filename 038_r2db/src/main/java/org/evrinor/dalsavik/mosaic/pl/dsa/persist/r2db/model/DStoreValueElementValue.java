/*
 * Maps a leaf of the value element tree to value_element_value. On top of the shared fields of
 * DStoreValueElementAbstract it holds a required data dictionary reference, an optional unit, an
 * optional entity and the history of DStoreValue entries recorded for the leaf. The history
 * belongs to this node, so saving or deleting the node saves or deletes its entries and, through
 * them, their notices. The native query adds a raw data link for one history entry directly to the
 * join table that DStoreValue.rawDatas maps.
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
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@NamedNativeQueries(
{
                // Takes positional parameters, first the value_history id and then the raw_data
                // id. It writes the join table directly, so a DStoreValue already loaded in the
                // same persistence context keeps showing its old rawDatas list until it is
                // refreshed.
                @NamedNativeQuery(name = "DStoreValueElementValue.addRawdata", query = "insert into value_rawdata_relation (fk_value_history_id, fk_raw_data_id) VALUES (?, ?)",
                                resultClass = DStoreValueElementValue.class) })
@Entity
@Table(
                name = "value_element_value")
public class DStoreValueElementValue extends DStoreValueElementAbstract implements Serializable
{

    private static final long          serialVersionUID                   = 2950571685987319299L;

    // Foreign key column in the value_history table, through which each DStoreValue row points to
    // the value element that owns it.
    public static final String         COLUMN_FK_VALUE_ELEMENT_VALUE_ID   = "fk_val_elem_val_id";

    // Unidirectional: the non-null fk_val_elem_val_id column lives in value_history, so every
    // entry must belong to a value element. @OrderBy sorts on load, newest first: entries stamped
    // 10:00 and 11:00 load as [11:00, 10:00], while entries added in memory keep their insertion
    // place until reload. Removing an entry from the list deletes it.
    @OneToMany(
                    cascade =
                    { CascadeType.ALL },
                    fetch = FetchType.LAZY,
                    orphanRemoval = true)
    @JoinColumn(
                    name = COLUMN_FK_VALUE_ELEMENT_VALUE_ID,
                    nullable = false,
                    unique = false)
    @OrderBy(
                    value = "timestamp DESC")
    private List<DStoreValue>          valueHistory                       = new ArrayList<DStoreValue>();
    
    @Column(
                    name = "unit",
                    nullable = true)
    private String                     unit;

    // Required: optional = false and a non-null column, so a value node cannot be saved without a
    // DataDictionaryRefCacheEntry. This is the field that findByParentAndDDRef matches.
    @ManyToOne(
                    fetch = FetchType.LAZY,
                    optional = false)
    @JoinColumn(
                    name = DataDictionaryRefCacheEntry.COLUMN_FK_DDREFCACHEENTRY_ID,
                    nullable = false)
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

    public String getUnit()
    {
        return getWorkaroundOracleEmptyStringAsNull(unit);
    }

    public void setUnit(String unit)
    {
        this.unit = setWorkaroundOracleEmptyStringAsNull(unit);
    }

    public List<DStoreValue> getValueHistory()
    {
        return this.valueHistory;
    }

    public void setValueHistory(List<DStoreValue> valueHistory)
    {
        this.valueHistory = valueHistory;
    }

    public DStoreEntity getEntity()
    {
        return this.entity;
    }

    public void setEntity(DStoreEntity entity)
    {
        this.entity = entity;
    }

    // Prints the full history list and, through the base class, the whole loaded subtree, which
    // loads the lazy collections.
    @Override
    public String toString()
    {
        return "DStoreValueElementValue [" + super.toString() + ", valueHistory=" + valueHistory + ", unit=" + getWorkaroundOracleEmptyStringAsNull(unit) + ", entity=" + (this.entity == null ? "NULL" : this.entity.toShortString())
                        + ", dataDictionaryRefCacheEntry=" + (this.dataDictionaryRefCacheEntry != null ? this.dataDictionaryRefCacheEntry.toString() : "null") + "]";
    }

    // Reduces the history to its size and the reference to its short form.
    @Override
    public String toShortString()
    {
        return "DStoreValueElementValue [" + super.toShortString() + ", valueHistory.size()=" + (valueHistory != null ? valueHistory.size() : "null") + ", unit=" + getWorkaroundOracleEmptyStringAsNull(unit) + ", entity="
                        + (this.entity == null ? "NULL" : this.entity.toShortString())
                        + ", dataDictionaryRefCacheEntry=" + (this.dataDictionaryRefCacheEntry != null ? this.dataDictionaryRefCacheEntry.toShortString() : "null") + "]";
    }

    // The entity and the reference are styled one level deeper (pos + 1); valueHistory is handed
    // over as the list itself for the formatter to render.
    @Override
    public String toStyledString(Integer pos)
    {
        Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
        valueMap.put("valueHistory", valueHistory);
        valueMap.put("unit", getWorkaroundOracleEmptyStringAsNull(unit));
        valueMap.put("entity", this.entity != null ? this.entity.toStyledString(pos + 1) : "null");
        valueMap.put("dataDictionaryRefCacheEntry", this.dataDictionaryRefCacheEntry != null ? this.dataDictionaryRefCacheEntry.toStyledString(pos + 1) : "null");
        return super.toStyledString(valueMap, pos);
    }

}
