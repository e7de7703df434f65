/*
 * Maps source_pattern: one attribute/value pair of a Source, owned through
 * Source.sourcePatternList, with both strings passing through the GenericModel helpers.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;

/**
 * Despite its name, the query also filters on attribute. Nothing makes attribute unique per
 * source, so it can return several patterns, for example two rows with the same attribute under
 * one source.
 */
@NamedQueries(value = { @NamedQuery(name = "SourcePattern.findBySourceName", query = "SELECT sp FROM SourcePattern sp, Source s WHERE s.sourceName = :sourceName AND sp.attribute = :attribute AND sp MEMBER OF s.sourcePatternList") })
@Entity
@Table(name = "source_pattern")
public class SourcePattern extends GenericModel implements Serializable {
	private static final long serialVersionUID = 9048986116446299088L;

	@Column(name = "attribute", nullable = false)
	private String attribute;

	// Nullable, unlike attribute, so a pattern may record an attribute with no value.
	@Column(name = "value", nullable = true)
	private String value;

	public String getAttribute() {
		return super.getWorkaroundOracleEmptyStringAsNull(attribute);
	}

	public void setAttribute(String attribute) {
		this.attribute = super.setWorkaroundOracleEmptyStringAsNull(attribute);
	}

	public String getValue() {
		return super.getWorkaroundOracleEmptyStringAsNull(value);
	}

	public void setValue(String value) {
		this.value = super.setWorkaroundOracleEmptyStringAsNull(value);
	}

	@Override
	public String toString() {
		return "SourcePattern [attribute=" + super.getWorkaroundOracleEmptyStringAsNull(attribute) + ", value=" + super.getWorkaroundOracleEmptyStringAsNull(value)
				+ "]";
	}
}
