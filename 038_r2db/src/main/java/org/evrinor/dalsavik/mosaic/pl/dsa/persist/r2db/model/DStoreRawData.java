package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The orphan query starts from observations with a RIGHT JOIN so that every raw data row appears,
 * even one that no observation holds. The LEFT JOIN to values then keeps rows that no value holds
 * either. A row is returned only when both ids are null, meaning it is linked to no observation
 * and to no value history entry. find matches on identifier, which has no unique constraint, so it
 * can return several rows.
 */
@NamedQueries(
{
        // gets all entities for the given record identifier (identifier of the data
        // source adapter)
        @NamedQuery(name = "DStoreRawData.find", query = "SELECT o FROM DStoreRawData o " +
                "WHERE o.identifier = :identifier"),
        // gets count(*) for a raw data entry
        @NamedQuery(name = "DStoreRawData.countUsagePerHistValByEntity", query = "SELECT count(hv) FROM DStoreValue hv " +
                "WHERE :entity MEMBER OF hv.rawDatas"),
        // gets for a dstorerawdata raw data entry it's value history entries containing it
        @NamedQuery(name = "DStoreRawData.getUsagePerHistValByEntity", query = "SELECT hv.id FROM DStoreValue hv " +
                "JOIN hv.rawDatas rd " +
                " WHERE rd.id = :id"),
        // gets all orphanded raw_data records that can deleted
        // which observation id null && dstorevalue id is null
        // left join observation rawdata on observation.id == observation_rawdata_relation.fk_observation_id
        // left join value rawdata on dstorevalue.id == value_rawdata_relation.fk_value_history_id
        @NamedQuery(name = "DStoreRawData.findsOrphanedRawdatas",
                        query = "SELECT rd FROM DStoreObservation o " +
                                        "RIGHT JOIN o.rawDatas rd " +
                                        " LEFT JOIN rd.values v " +
                                        " WHERE o.id IS NULL " +
                                        "  AND v.id IS NULL") })
@Entity
@Table(
                name = "raw_data")
public class DStoreRawData extends DStoreGeneric implements Serializable
{

    // Keep this value fixed so serialized instances stay compatible. COLUMN_FK_RAWDATA_ID below is
    // public because DStoreValue uses it for its join table.
    private static final long         serialVersionUID             = -7793697098113849148L;

    /**
     * FK join column name
     */
    public static final String        COLUMN_FK_RAWDATA_ID         = "fk_raw_data_id";

    /**
     * record identifier used by the third party system
     */
    @Column(
                    name = "identifier",
                    nullable = false)
    private String                    identifier;

    /**
     * raw data plain text
     */
    @Column(
                    name = "raw_data",
                    nullable = true)
    @Lob
    private String                    rawData;

    // This is the inverse side of DStoreValue.rawDatas. Changes made only to this list are not
    // written to value_rawdata_relation.
    @ManyToMany(
                    mappedBy = "rawDatas")
    private List<DStoreValue>         values;

    public String getIdentifier()
    {
        return getWorkaroundOracleEmptyStringAsNull(identifier);
    }

    public void setIdentifier(String identifier)
    {
        // Both accessors of each string field run through the DStoreGeneric workaround, so keep
        // getter and setter paired.
        this.identifier = setWorkaroundOracleEmptyStringAsNull(identifier);
    }

    public String getRawData()
    {
        return getWorkaroundOracleEmptyStringAsNull(rawData);
    }

    public void setRawData(String rawData)
    {
        this.rawData = setWorkaroundOracleEmptyStringAsNull(rawData);
    }

    public List<DStoreValue> getValues()
    {
        return values;
    }

    public void setValues(List<DStoreValue> values)
    {
        this.values = values;
    }

    @Override
    public String toString()
    {
        // Prints the whole raw text LOB. Use toShortString for large entries, since it prints only
        // the length.
        return "DStoreRawData [identifier=" + getWorkaroundOracleEmptyStringAsNull(identifier) + ", rawData=" + rawData + "]";
    }

    @Override
    public String toShortString()
    {
        return "DStoreRawData [identifier=" + getWorkaroundOracleEmptyStringAsNull(identifier) + ", rawData.length()="
                        + (rawData != null ? rawData.length() : "null")
                        + "]";
    }

    @Override
    public String toStyledString(Integer pos)
    {
        Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
        valueMap.put("identifier", getWorkaroundOracleEmptyStringAsNull(identifier));
        valueMap.put("rawData", rawData);
        return super.toStyledString(valueMap, pos);
    }

}
