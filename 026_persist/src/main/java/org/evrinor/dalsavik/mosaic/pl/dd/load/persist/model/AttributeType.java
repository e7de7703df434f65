/*
 * JPA entity naming an attribute kind. It holds a unique name, an optional default value, an
 * optional shared code list and its own language resource. findByName looks a type up by that
 * name. The strings pass through GenericModel's empty-string workaround methods in both
 * directions.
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
 * Takes the name as parameter "value". Because the column is unique, the query finds at most one
 * row.
 */
@NamedQueries(value = { @NamedQuery(name = "AttributeType.findByName", query = "SELECT o FROM AttributeType o WHERE o.name = :value") })
@Entity
@Table(name = "attribute_type")
public class AttributeType extends GenericModel implements Serializable {
	private static final long serialVersionUID = -5519893254624734013L;

	@Column(name = "name", unique = true)
	private String name;

	@Column(name = "default_value")
	private String defaultValue;

	// Many types may point at the same code list, and saving or deleting a type never touches the
	// list.
	@ManyToOne
	@JoinColumn(name = "fk_code_list_id")
	private CodeList codeList;

	// The type owns this resource. Cascade ALL saves and deletes it with the type, orphanRemoval
	// deletes the old row when it is replaced, and the unique key keeps two types from sharing
	// one.
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "fk_language_resource_id", unique = true)
	private LanguageResource languageResource;

	public String getName() {
		return super.getWorkaroundOracleEmptyStringAsNull(name);
	}

	public void setName(String name) {
		this.name = super.setWorkaroundOracleEmptyStringAsNull(name);
	}

	public String getDefaultValue() {
		return super.getWorkaroundOracleEmptyStringAsNull(defaultValue);
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = super.setWorkaroundOracleEmptyStringAsNull(defaultValue);
	}

	public CodeList getCodeList() {
		return codeList;
	}

	public void setCodeList(CodeList codeList) {
		this.codeList = codeList;
	}

	public LanguageResource getLanguageResource() {
		return languageResource;
	}

	public void setLanguageResource(LanguageResource languageResource) {
		this.languageResource = languageResource;
	}

	@Override
	public String toString() {
		// The language resource is left out; the code list is printed through its own toString.
		return "AttributeType [name=" + super.getWorkaroundOracleEmptyStringAsNull(name) + ", defaultValue="
				+ super.getWorkaroundOracleEmptyStringAsNull(defaultValue) + ", codeList=" + codeList + "]";
	}
}
