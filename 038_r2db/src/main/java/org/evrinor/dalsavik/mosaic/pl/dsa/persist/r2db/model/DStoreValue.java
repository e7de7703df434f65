/*
 * Maps one timestamped entry of a value history to the value_history table: the value text, an
 * optional coded form, a required timestamp, the notices attached to the entry and the raw data
 * records it was built from. Notices belong to the entry and are saved with it, while raw data
 * records are shared and only linked through the value_rawdata_relation join table.
 * DStoreValueElementValue holds these entries in its valueHistory list, and DStoreRawData points
 * back at them through its values field, which is mapped by rawDatas here. Every text field passes
 * through the inherited setWorkaroundOracleEmptyStringAsNull and
 * getWorkaroundOracleEmptyStringAsNull helpers on set and get.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.notice.Notice;

@Entity
@Table(
                name = "value_history")
public class DStoreValue extends DStoreGeneric implements Serializable
{

    private static final long          serialVersionUID      = -5311670045871945447L;

    /**
     * FK join column name
     */
    private static final String        COLUMN_FK_VALUE_HISTORY_ID = "fk_value_history_id";

    /**
     * The actual value, e.g. the text, the number, the date, the binary as string or the icd code. Actually specifies a String
     */
    @Column(
                    name = "value",
                    nullable = true)
    @Lob
    private String                     value;

    /**
     * The coded value, e.g. icd10 value old school mosaic
     */
    @Column(
                    name = "coded_value",
                    nullable = true)
    @Lob
    private String                     codedValue;

    /**
     * The temporal information regarding the {@link DStoreValue}
     */
    @Column(
                    name = "timestamp",
                    nullable = false)
    @Temporal(
                    TemporalType.TIMESTAMP)
    private Date                       timestamp;

    /**
     * Unidirectional: the non-null fk_value_history_id column lives in the notice table, so a
     * notice cannot be stored without an entry; CascadeType.ALL persists, merges and removes
     * notices together with this entry, and they are loaded only on first access.
     */
    @OneToMany(
                    cascade =
                    { CascadeType.ALL },
                    fetch = FetchType.LAZY)
    @JoinColumn(
                    name = COLUMN_FK_VALUE_HISTORY_ID,
                    nullable = false)
    private List<Notice>               notices               = new ArrayList<Notice>();

    /**
     * Owning side of the many-to-many, since DStoreRawData.values is mappedBy this field, so only
     * changes to this list are written to value_rawdata_relation. No cascade is set, so each raw
     * data record has to be persisted on its own. A record dropped from every list and linked to
     * no observation is then matched by DStoreRawData.findsOrphanedRawdatas.
     */
    @ManyToMany()
    @JoinColumn(
                    name = DStoreRawData.COLUMN_FK_RAWDATA_ID,
                    nullable = false)
    @JoinTable(
                    name = "value_rawdata_relation",
                    joinColumns =
                    { @JoinColumn(
                                    name = COLUMN_FK_VALUE_HISTORY_ID) },
                    inverseJoinColumns =
                    { @JoinColumn(
                                    name = DStoreRawData.COLUMN_FK_RAWDATA_ID) })
    private List<DStoreRawData>        rawDatas              = new ArrayList<DStoreRawData>();

    public String getValue()
    {
        return getWorkaroundOracleEmptyStringAsNull(value);
    }

    public void setValue(String value)
    {
        this.value = setWorkaroundOracleEmptyStringAsNull(value);
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Date timestamp)
    {
        this.timestamp = timestamp;
    }

    public List<Notice> getNotices()
    {
        return notices;
    }

    public void setNotices(List<Notice> notices)
    {
        this.notices = notices;
    }

    /**
     * Returns the live list rather than a copy, so adding through it has the same effect as
     * addRawData.
     */
    public List<DStoreRawData> getRawData()
    {
        return rawDatas;
    }

    public void setRawData(List<DStoreRawData> rawDatas)
    {
        this.rawDatas = rawDatas;
    }

    /**
     * Appends with no duplicate check; if setRawData was given null, this throws a
     * NullPointerException.
     */
    public void addRawData(DStoreRawData rawData)
    {
        this.rawDatas.add(rawData);
    }
    
    public String getCodedValue()
    {
        return getWorkaroundOracleEmptyStringAsNull(codedValue);
    }

    public void setCodedValue(String codedValue)
    {
        this.codedValue = setWorkaroundOracleEmptyStringAsNull(codedValue);
    }

    /**
     * Prints only the scalar fields, so logging an entry does not load the lazy notices or raw
     * data.
     */
    @Override
	public String toString() {
		return "DStoreValue [value=" + getWorkaroundOracleEmptyStringAsNull(value) + ", codedValue=" + getWorkaroundOracleEmptyStringAsNull(codedValue)
				+ ", timestamp=" + timestamp + "]";
	}

	@Override
    public String toShortString()
    {
        return "DStoreValue [value=" + getWorkaroundOracleEmptyStringAsNull(value) + ", codedValue=" + getWorkaroundOracleEmptyStringAsNull(codedValue) + 
        		", timestamp=" + timestamp + "]";
    }

    /**
     * The LinkedHashMap keeps insertion order, which fixes the order value, codedValue, timestamp
     * in the styled output.
     */
    @Override
    public String toStyledString(Integer pos)
    {
        Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
        valueMap.put("value", getWorkaroundOracleEmptyStringAsNull(value));
        valueMap.put("codedValue", getWorkaroundOracleEmptyStringAsNull(codedValue));
        valueMap.put("timestamp", timestamp);
        return toStyledString(valueMap, pos);
    }

}
