/*
 * Maps source_item rows: a named item of a Source with an optional validity window and a required
 * link to an Element. Rows are created and removed through Source.sourceItemList, which fills
 * fk_source_id, and item names are unique within one source.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.Element;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;

/**
 * Source names are unique and item names are unique per source, so this query returns at most one
 * item; the elemRef condition only filters that item further.
 */
@NamedQueries(value = { @NamedQuery(name = "SourceItem.findBySrcNameAndElemRef", query = "SELECT si FROM SourceItem si, Source s WHERE s.sourceName = :sourceName AND si.itemName = :itemName AND si.elementRef = :elemRef AND si MEMBER OF s.sourceItemList") })
@Entity
@Table(name = "source_item", uniqueConstraints = { @UniqueConstraint(columnNames = { "item_name", "fk_source_id" }) })
public class SourceItem extends GenericModel implements Serializable {
	private static final long serialVersionUID = 4369364436622921490L;

	@Column(name = "item_name", nullable = false)
	private String itemName;

	@Column(name = "validity_begin", nullable = true)
	private Date validityPeriodBegin;

	@Column(name = "validity_end", nullable = true)
	private Date validityPeriodEnd;

	// Fetched lazily and required in the fk_parent_element_id column; this is the reference that
	// Source.findByElement matches on.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "fk_parent_element_id", nullable = false)
	private Element elementRef;

	public String getItemName() {
		return super.getWorkaroundOracleEmptyStringAsNull(itemName);
	}

	public void setItemName(String itemName) {
		this.itemName = super.setWorkaroundOracleEmptyStringAsNull(itemName);
	}

	public Element getElementRef() {
		return elementRef;
	}

	public void setElementRef(Element elementRef) {
		this.elementRef = elementRef;
	}

	public Date getValidityPeriodBegin() {
		return validityPeriodBegin;
	}

	public void setValidityPeriodBegin(Date validityPeriodBegin) {
		this.validityPeriodBegin = validityPeriodBegin;
	}

	public Date getValidityPeriodEnd() {
		return validityPeriodEnd;
	}

	public void setValidityPeriodEnd(Date validityPeriodEnd) {
		this.validityPeriodEnd = validityPeriodEnd;
	}

	@Override
	public String toString() {
		// Includes elementRef, so printing loads the lazy Element and also runs its toString.
		return "SourceItem [itemName=" + super.getWorkaroundOracleEmptyStringAsNull(itemName) + ", validityPeriodBegin=" + validityPeriodBegin
				+ ", validityPeriodEnd=" + validityPeriodEnd + ", elementRef=" + elementRef + "]";
	}

}
