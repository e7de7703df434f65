/*
 * Holds one attribute value together with a reference to its AttributeTypeDTO, mapped to XML
 * through JAXB field access. Its three copy methods differ in what they do with the type
 * reference: the shallow copy drops it, the deep copy copies it in full, and the dependent copy
 * passes it through AttributeTypeDTO.dependentclone.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeDTO extends GenericModelDTO implements Serializable {
	private static final long serialVersionUID = -7004448111613185950L;

	/**
	 * Marshalled as an ID reference to the attribute type rather than as a nested element.
	 */
	@XmlElement(name="AttributeTypeRef")
	@XmlIDREF
	private AttributeTypeDTO attributeType;
	
	@XmlElement(name="AttributeValue")
	private String value;

	/**
	 * Copies only the value, so the returned clone has no attribute type.
	 */
	public AttributeDTO shallowclone(){
		AttributeDTO clone = new AttributeDTO();
		if (this.value != null) {
			clone.setValue(new String(this.value));
		}
		return clone;
	}
	
	public AttributeDTO deepclone(){
		AttributeDTO clone = new AttributeDTO();
		if (this.value != null) {
			clone.setValue(new String(this.value));
		}
		if (this.attributeType != null) {
			clone.setAttributeType(this.attributeType.deepclone());
		}
		return clone;
	}

	/**
	 * Passes the type to AttributeTypeDTO.dependentclone. That method returns the same type object
	 * after replacing its code list and language resource references, so the clone shares its type
	 * with this attribute.
	 */
	public AttributeDTO dependentclone(){
		AttributeDTO clone = new AttributeDTO();
		if (this.value != null) {
			clone.setValue(new String(this.value));
		}
		if (this.attributeType != null) {
			clone.setAttributeType(this.attributeType.dependentclone());
		}
		return clone;
	}

	public AttributeTypeDTO getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(AttributeTypeDTO attributeType) {
		this.attributeType = attributeType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public String toString() {
		return "AttributeDTO [" + super.toString() + ", attributeType=" + attributeType + ", value=" + value + "]";
	}

	public String toShortString() {
		return "AttributeDTO [" + super.toString() + ", attributeType.getName()=" + attributeType.getName() + ", value=" + value + "]";
	}
}
