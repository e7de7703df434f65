/*
 * JPA entity for a kind of element, with a unique name, a category and its own language resource.
 * Elements point at it many-to-one. findByName fetches one type by name, and the name passes
 * through GenericModel's empty-string workaround methods.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The name goes in as parameter "value" and is unique, so at most one type matches.
 */
@NamedQueries(value = { @NamedQuery(name = "ElementType.findByName", query = "SELECT o FROM ElementType o WHERE o.name = :value") })
@Entity
@Table(name = "element_type")
public class ElementType extends GenericModel implements Serializable {
	private static final long serialVersionUID = -1480925327412262270L;

	@Column(name = "name", unique = true)
	private String name;

	// Stored as the constant name, so renaming an ElementTypeCategory constant breaks rows that
	// are already stored.
	@Enumerated(EnumType.STRING)
	@Column(name = "category")
	private ElementTypeCategory category;

	// Owned one-to-one: saved and deleted with the type, and an old resource is deleted when it is
	// replaced. The unique key prevents sharing between types.
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "fk_language_resource_id", unique = true)
	private LanguageResource languageResource;

	public String getName() {
		return super.getWorkaroundOracleEmptyStringAsNull(name);
	}

	public void setName(String name) {
		this.name = super.setWorkaroundOracleEmptyStringAsNull(name);
	}

	public ElementTypeCategory getCategory() {
		return category;
	}

	public void setCategory(ElementTypeCategory category) {
		this.category = category;
	}

	public LanguageResource getLanguageResource() {
		return languageResource;
	}

	public void setLanguageResource(LanguageResource languageResource) {
		this.languageResource = languageResource;
	}

	@Override
	public String toString() {
		// The language resource is not printed.
		return "ElementType [name=" + super.getWorkaroundOracleEmptyStringAsNull(name) + ", category=" + category + "]";
	}
}
