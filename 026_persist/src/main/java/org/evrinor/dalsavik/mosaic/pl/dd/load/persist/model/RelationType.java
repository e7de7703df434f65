/*
 * Maps the relation_type table: a uniquely named kind of relation that links a required source
 * ElementType to a required target ElementType and carries its own LanguageResource. The name is
 * read and written through the GenericModel helper pair, and the named query
 * RelationType.findByName looks up a relation type by its name.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Callers bind the name to the parameter value, not name; because the name column is unique, the
 * query yields at most one row.
 */
@NamedQueries(value = { @NamedQuery(name = "RelationType.findByName", query = "SELECT o FROM RelationType o "
		+ " WHERE o.name = :value") })
@Entity
@Table(name = "relation_type")
public class RelationType extends GenericModel implements Serializable {
	private static final long serialVersionUID = -2749017412435083907L;

	@Column(name = "name", unique = true)
	private String name;

	@ManyToOne(optional = false)
	@JoinColumn(name = "fk_src_elem_type_id", nullable = false)
	private ElementType sourceElementType;

	@ManyToOne(optional = false)
	@JoinColumn(name = "fk_targ_elem_type_id", nullable = false)
	private ElementType targetElementType;

	// Cascade ALL with orphanRemoval, plus a unique non-null join column, make this resource owned
	// by a single relation type: it is persisted and removed with it, and replacing it through the
	// setter deletes the old one on flush.
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "fk_language_resource_id", nullable = false, unique = true)
	private LanguageResource languageResource;

	public String getName() {
		return super.getWorkaroundOracleEmptyStringAsNull(name);
	}

	public void setName(String name) {
		this.name = super.setWorkaroundOracleEmptyStringAsNull(name);
	}

	public ElementType getSourceElementType() {
		return sourceElementType;
	}

	public void setSourceElementType(ElementType sourceElementType) {
		this.sourceElementType = sourceElementType;
	}

	public ElementType getTargetElementType() {
		return targetElementType;
	}

	public void setTargetElementType(ElementType targetElementType) {
		this.targetElementType = targetElementType;
	}

	public LanguageResource getLanguageResource() {
		return languageResource;
	}

	public void setLanguageResource(LanguageResource languageResource) {
		this.languageResource = languageResource;
	}

	@Override
	public String toString() {
		// Reads the raw name field rather than calling getName, and prints the target type under
		// the label destinationElementType.
		return "RelationType [name=" + name + ", sourceElementType=" + sourceElementType
				+ ", destinationElementType=" + targetElementType + ", languageResource=" + languageResource + "]";
	}
}
