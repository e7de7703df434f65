/*
 * Stores one data dictionary reference as a resolver URL plus a public reference ID in the
 * ddref_cache table, which both value element subclasses point to through fk_ddref_id. The public
 * ID column is unique, so the named query finds at most one row. @Cacheable marks the entity for
 * the shared second-level cache when the persistence unit enables that cache. Both strings pass
 * through the inherited setWorkaroundOracleEmptyStringAsNull and
 * getWorkaroundOracleEmptyStringAsNull helpers on set and get.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The :value parameter is compared with the stored column exactly as given. It does not pass
 * through the helper that setPublicDDReferenceID applies, so callers must supply the form the
 * setter would have stored.
 */
@NamedQueries(
{ @NamedQuery(name = "DataDictionaryRefCacheEntry.findByPublicDDReferenceID",
                        query = "SELECT o " +
                                        "FROM DataDictionaryRefCacheEntry o  " +
                                        "WHERE o.publicDDReferenceID = :value") })
@Entity
@Table(
                name = "ddref_cache")
@Cacheable
public class DataDictionaryRefCacheEntry extends DStoreGeneric implements Serializable
{

    private static final long  serialVersionUID               = -4240799663813653111L;

    /**
     * FK join column name
     */
    public static final String COLUMN_FK_DDREFCACHEENTRY_ID = "fk_ddref_id";

    /**
     * DDREF resolver url from the etl catalog (not public available)
     */
    @Column(
                    name = "url",
                    nullable = false,
                    length = 511)
    private String             uniformResourceLocator;

    /**
     * public available DDref ID mapped to version
     */
    @Column(
                    name = "public_ddref_id",
                    nullable = false,
                    unique = true,
                    length = 255)
    String                     publicDDReferenceID;

    public String getUniformResourceLocator()
    {
        return getWorkaroundOracleEmptyStringAsNull(uniformResourceLocator);
    }

    public void setUniformResourceLocator(String uniformResourceLocator)
    {
        this.uniformResourceLocator = setWorkaroundOracleEmptyStringAsNull(uniformResourceLocator);
    }

    public String getPublicDDReferenceID()
    {
        return getWorkaroundOracleEmptyStringAsNull(publicDDReferenceID);
    }

    // The column's unique constraint rejects a second entry with the same public ID when it is
    // flushed; nothing here checks for duplicates beforehand.
    public void setPublicDDReferenceID(String publicDDReferenceID)
    {
        this.publicDDReferenceID = setWorkaroundOracleEmptyStringAsNull(publicDDReferenceID);
    }

    @Override
    public String toString()
    {
        return "DataDictionaryRefCacheEntry [" + super.toString() + ", uniformResourceLocator=" + getWorkaroundOracleEmptyStringAsNull(uniformResourceLocator) + ", publicDDReferenceID=" + getWorkaroundOracleEmptyStringAsNull(publicDDReferenceID)
                        + "]";
    }

    // Leaves out the URL and keeps only the public ID, for short log lines.
    @Override
    public String toShortString()
    {
        return "DataDictionaryRefCacheEntry [" + super.toShortString() + ", publicDDReferenceID=" + getWorkaroundOracleEmptyStringAsNull(publicDDReferenceID) + "]";
    }

    @Override
    public String toStyledString(Integer pos)
    {
        Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
        valueMap.put("uniformResourceLocator", getWorkaroundOracleEmptyStringAsNull(uniformResourceLocator));
        valueMap.put("publicDDReferenceID", getWorkaroundOracleEmptyStringAsNull(publicDDReferenceID));
        return super.toStyledString(valueMap, pos);
    }

}
