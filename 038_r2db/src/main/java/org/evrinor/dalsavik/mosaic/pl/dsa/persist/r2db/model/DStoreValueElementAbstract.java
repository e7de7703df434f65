/*
 * Holds the fields shared by every node of a value element tree: an identifier, an optional
 * observation time, a link to a parent node and the list of child nodes. With JOINED inheritance
 * these columns live in value_element_base, and each concrete subclass, DStoreValueElementGroup or
 * DStoreValueElementValue, adds its own table joined by id. The two named queries look up a
 * DStoreValueElementValue under a given parent, either by its data dictionary reference or by its
 * identifier. The toStyledString overloads let a subclass put its own fields into the map first
 * and then have this class append the shared ones before the inherited formatter runs.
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
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * The unique constraint makes the combination of identifier, parent, observation and entity
 * columns unique, so one identifier may repeat under different parents but not twice under the
 * same one.
 */
@Entity
@NamedQueries(
{
		// Both queries select DStoreValueElementValue only, so group nodes are never returned.
		// Passing null for parentValueElement does not find root nodes, because an SQL equality
		// with null is never true.
		@NamedQuery(name = "DStoreValueElementAbstract.findByParentAndDDRef", query = "SELECT o FROM DStoreValueElementValue o WHERE o.dataDictionaryRefCacheEntry = :ddref AND o.parentValueElement = :parentValueElement"),
		@NamedQuery(name = "DStoreValueElementAbstract.findByParentAndIdentifier", query = "SELECT o FROM DStoreValueElementValue o WHERE o.identifier = :identifier AND o.parentValueElement = :parentValueElement") })
@Table(
                name = "value_element_base",
                uniqueConstraints =
                { @UniqueConstraint(
                                columnNames =
                                { "identifier", DStoreValueElementAbstract.COLUMN_FK_PARENT_VALELEM_ID, "fk_observation_id", "fk_entity_id" }) })
@Inheritance(
                strategy = InheritanceType.JOINED)
public abstract class DStoreValueElementAbstract extends DStoreGeneric implements Serializable
{

    private static final long            serialVersionUID            = -7420443154623359131L;

    // Named by parentValueElement, childValueElements and the unique constraint, so both relations
    // map this one column.
    public static final String           COLUMN_FK_PARENT_VALELEM_ID = "fk_parent_val_elem_id";

    @Column(
                    name = "obs_time",
                    nullable = true)
    private Date                         observationTime;

    /**
     * The identifier identifies this subclass on the same tree level or on the same parent level
     */
    @Column(
                    name = "identifier",
                    nullable = false)
    private String                       identifier;

    // This mapping and the child list below write the same fk_parent_val_elem_id column. Set the
    // child's parent and add it to the parent's list together, or the two sides disagree in memory
    // until the tree is reloaded.
    @ManyToOne()
    @JoinColumn(
                    name = COLUMN_FK_PARENT_VALELEM_ID)
    private DStoreValueElementAbstract  parentValueElement;

    // CascadeType.ALL with orphanRemoval: saving a root saves the whole loaded subtree, and
    // removing a node from this list deletes it together with its own children and, for value
    // nodes, their history entries.
    @OneToMany(
                    cascade =
                    { CascadeType.ALL },
                    fetch = FetchType.LAZY,
                    orphanRemoval = true)
    @JoinColumn(
                    name = COLUMN_FK_PARENT_VALELEM_ID)
    private List<DStoreValueElementAbstract> childValueElements = new ArrayList<DStoreValueElementAbstract>();

    public DStoreValueElementAbstract getParentValueElement()
    {
        return this.parentValueElement;
    }

    public void setParentValueElement(DStoreValueElementAbstract parentParentValueElement)
    {
        this.parentValueElement = parentParentValueElement;
    }

    public List<DStoreValueElementAbstract> getChildValueElements()
    {
        return childValueElements;
    }

    public void setChildValueElements(List<DStoreValueElementAbstract> childValueElements)
    {
        this.childValueElements = childValueElements;
    }

    public Date getObservationTime()
    {
        return observationTime;
    }

    public void setObservationTime(Date observationTime)
    {
        this.observationTime = observationTime;
    }

    // Compares ids only, so a group and a value node with the same id count as equal. Unsaved
    // nodes, whose id is null, equal only themselves: two new nodes both with identifier "a"
    // compare as not equal.
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof DStoreValueElementAbstract)
        {
            DStoreValueElementAbstract p = (DStoreValueElementAbstract) obj;
            return (p.getId() != null) && p.getId().equals(this.getId());
        }
        return false;
    }

    public String getIdentifier()
    {
        return getWorkaroundOracleEmptyStringAsNull(identifier);
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = setWorkaroundOracleEmptyStringAsNull(identifier);
    }

    // Each child is printed through its own toString, so the output covers the whole loaded
    // subtree and loads the lazy child list. The parent is shown only as yes or no, so the walk
    // never goes back up the tree.
    @Override
	public String toString() {
		return super.toString() + ", identifier=" + getWorkaroundOracleEmptyStringAsNull(identifier) + ", observationTime=" + observationTime
				+ ", parentValueElement(exist)=" + (parentValueElement == null ? "no" : "yes") + ", childValueElements="
				+ (childValueElements != null ? childValueElements : "null");
	}

	// Shows only the child count, which still loads the lazy list but does not descend into the
	// children.
	@Override
    public String toShortString()
    {
        return "DStoreValueElementAbstract [" + super.toString() + ", identifier=" + getWorkaroundOracleEmptyStringAsNull(identifier) +
        		", observationTime=" + observationTime +
        		", parentValueElement(exist)=" + (parentValueElement == null ? "no" : "yes") +
        		", childValueElements.size()=" + (childValueElements != null ? childValueElements.size() : "null") +
        		"]";
    }

    // Starts from an empty map, so only the shared fields are printed when a subclass does not
    // override this method.
    @Override
    public String toStyledString(Integer pos)
    {
        Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
        return toStyledString(valueMap, pos);
    }
    
    // Subclasses fill in their own keys and then call this overload. Because the map keeps
    // insertion order, a DStoreValueElementValue prints valueHistory, unit, entity and
    // dataDictionaryRefCacheEntry before identifier, observationTime, parentValueElement(exist)
    // and childValueElements.
    @Override
    public String toStyledString(Map<String, Object> valueMap, Integer pos)
    {
    	valueMap.put("identifier", getWorkaroundOracleEmptyStringAsNull(identifier));
    	valueMap.put("observationTime", observationTime);
    	valueMap.put("parentValueElement(exist)", parentValueElement == null ? "no" : "yes");
    	valueMap.put("childValueElements", childValueElements != null ? childValueElements : "null");
        return super.toStyledString(valueMap, pos);
    }
}
