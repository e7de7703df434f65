/*
 * JPA entity for one attribute value: up to 4000 characters of text plus a link to its type. The
 * value passes through GenericModel's getWorkaroundOracleEmptyStringAsNull and
 * setWorkaroundOracleEmptyStringAsNull on the way out and in.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A value of an element; stored only through its element (fk_element_id).
 */
@Entity
@Table(name = "attribute")
public class Attribute extends GenericModel implements Serializable {
	private static final long serialVersionUID = 3923188064329553311L;

	@Column(name = "attr_value", length = 4000)
	private String value;

	/**
	 * Many attributes share one type, and nothing cascades to it, so the type must already be
	 * managed when the attribute is persisted.
	 */
	@ManyToOne
	@JoinColumn(name = "fk_attribute_type_id")
	private AttributeType attributeType;

	public String getValue() {
		return super.getWorkaroundOracleEmptyStringAsNull(value);
	}

	public void setValue(String value) {
		this.value = super.setWorkaroundOracleEmptyStringAsNull(value);
	}

	public AttributeType getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(AttributeType attributeType) {
		this.attributeType = attributeType;
	}

	@Override
	public String toString() {
		// Prints the type through its own toString, which also prints the type's code list.
		return "Attribute [value=" + super.getWorkaroundOracleEmptyStringAsNull(value) + ", attributeType=" + attributeType + "]";
	}
}
