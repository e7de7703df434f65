/*
 * Maps the source table: a source identified by a unique sourceName, with optional descriptive
 * strings and two owned child collections. SourcePattern rows hold attribute/value pairs, and
 * SourceItem rows tie item names to Elements. Both collections are unidirectional and joined by
 * the shared COLUMN_FK_SOURCE_ID column in the child tables, with cascade and orphan removal, so
 * children are saved and deleted through their Source. String accessors pass through the
 * GenericModel helpers, and the pattern count is a separately stored column that the caller keeps
 * in step.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;

/**
 * findByName binds value to sourceName, not to the name column. findByElement returns the sources
 * that own an item whose elementRef is the given Element. With no DISTINCT, a source appears once
 * per matching item, for example twice if two of its items point at that Element.
 */
@NamedQueries(value = {
		@NamedQuery(name = "Source.findByName", query = "SELECT o FROM Source o "
				+ " WHERE o.sourceName = :value"),
		@NamedQuery(name = "Source.findByElement", query = "SELECT s FROM SourceItem si, Source s WHERE si.elementRef = :element "
				+ "AND si MEMBER OF s.sourceItemList") })
@Entity
@Table(name = "source")
public class Source extends GenericModel implements Serializable {
	private static final long serialVersionUID = -8810993778095091167L;
	// Shared by both collection mappings. SourceItem's unique constraint spells fk_source_id
	// literally, so renaming the column here needs the same change there.
	public static final String COLUMN_FK_SOURCE_ID = "fk_source_id";

	@Column(name = "sourcename", nullable = false, unique = true)
	private String sourceName;

	@Column(name = "name", nullable = true)
	private String name;

	@Column(name = "manufacturer", nullable = true)
	private String manufacturer;

	@Column(name = "version", nullable = true)
	private String version;

	@Column(name = "softwarename", nullable = true)
	private String softwarename;

	@Column(name = "softwareversion", nullable = true)
	private String softwareversion;

	@Column(name = "softwaremanufacturer", nullable = true)
	private String softwaremanufacturer;

	// Fetched lazily. Because of orphanRemoval, removing a pattern from this list deletes its row
	// on flush, and the non-null join column means a pattern row cannot exist without a source.
	@OneToMany(cascade = javax.persistence.CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
	@JoinColumn(name = COLUMN_FK_SOURCE_ID, nullable = false)
	private List<SourcePattern> sourcePatternList = new ArrayList<SourcePattern>();

	// Stored in attr_val_amount independently of sourcePatternList, and nothing in this class
	// syncs the two. After adding three patterns the caller sets 3, and the value must be set
	// before persisting because the column is non-null.
	@Column(name = "attr_val_amount", nullable = false)
	private Long sourcePatternListLength;

	@OneToMany(cascade = javax.persistence.CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
	@JoinColumn(name = COLUMN_FK_SOURCE_ID, nullable = false)
	private List<SourceItem> sourceItemList = new ArrayList<SourceItem>();

	public String getSourceName() {
		return super.getWorkaroundOracleEmptyStringAsNull(sourceName);
	}

	public void setSourceName(String sourceName) {
		this.sourceName = super.setWorkaroundOracleEmptyStringAsNull(sourceName);
	}

	public String getName() {
		return super.getWorkaroundOracleEmptyStringAsNull(name);
	}

	public void setName(String name) {
		this.name = super.setWorkaroundOracleEmptyStringAsNull(name);
	}

	public String getManufacturer() {
		return super.getWorkaroundOracleEmptyStringAsNull(manufacturer);
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = super.setWorkaroundOracleEmptyStringAsNull(manufacturer);
	}

	public String getSoftwarename() {
		return super.getWorkaroundOracleEmptyStringAsNull(softwarename);
	}

	public void setSoftwarename(String softwarename) {
		this.softwarename = super.setWorkaroundOracleEmptyStringAsNull(softwarename);
	}

	public String getSoftwareversion() {
		return super.getWorkaroundOracleEmptyStringAsNull(softwareversion);
	}

	public void setSoftwareversion(String softwareversion) {
		this.softwareversion = super.setWorkaroundOracleEmptyStringAsNull(softwareversion);
	}

	public String getSoftwaremanufacturer() {
		return super.getWorkaroundOracleEmptyStringAsNull(softwaremanufacturer);
	}

	public void setSoftwaremanufacturer(String softwaremanufacturer) {
		this.softwaremanufacturer = super.setWorkaroundOracleEmptyStringAsNull(softwaremanufacturer);
	}

	public List<SourcePattern> getSourcePatternList() {
		return sourcePatternList;
	}

	public void setSourcePatternList(List<SourcePattern> sourcePatternList) {
		this.sourcePatternList = sourcePatternList;
	}

	public Long getSourcePatternListLength() {
		return sourcePatternListLength;
	}

	public void setSourcePatternListLength(Long sourcePatternListLength) {
		this.sourcePatternListLength = sourcePatternListLength;
	}

	public List<SourceItem> getSourceItemList() {
		return sourceItemList;
	}

	public void setSourceItemList(List<SourceItem> sourceItemList) {
		this.sourceItemList = sourceItemList;
	}

	public String getVersion() {
		return super.getWorkaroundOracleEmptyStringAsNull(version);
	}

	public void setVersion(String version) {
		this.version = super.setWorkaroundOracleEmptyStringAsNull(version);
	}

	@Override
	public String toString() {
		// Uses the getter-side helper so the text matches what the getters return. It also reads
		// both lazy lists, which loads them.
		return "Source ["
				+ "sourceName=" + super.getWorkaroundOracleEmptyStringAsNull(sourceName)
				+ ", name=" + super.getWorkaroundOracleEmptyStringAsNull(name)
				+ ", manufacturer=" + super.getWorkaroundOracleEmptyStringAsNull(manufacturer)
				+ ", version=" + super.getWorkaroundOracleEmptyStringAsNull(version)
				+ ", softwarename=" + super.getWorkaroundOracleEmptyStringAsNull(softwarename)
				+ ", softwareversion=" + super.getWorkaroundOracleEmptyStringAsNull(softwareversion)
				+ ", softwaremanufacturer=" + super.getWorkaroundOracleEmptyStringAsNull(softwaremanufacturer)
				+ ", sourcePatternList=" + sourcePatternList
				+ ", sourcePatternListLength=" + sourcePatternListLength
				+ ", sourceItemList=" + sourceItemList
				+ "]";
	}
}
