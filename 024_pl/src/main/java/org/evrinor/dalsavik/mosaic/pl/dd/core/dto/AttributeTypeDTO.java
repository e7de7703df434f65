/*
 * Describes an attribute type: a name and a default value, plus ID references to a description
 * language resource and a code list, all mapped as JAXB fields. AttributeDTO calls its clone
 * methods, and they differ in what they copy. shallowclone copies only the two strings, and
 * deepclone also deep-copies both referenced objects. dependentclone copies nothing and instead
 * rewires the references on this object.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeTypeDTO extends GenericModelDTO implements Serializable {
	private static final long serialVersionUID = 2239116686278566432L;
	
	@XmlAttribute(name = "Name")
	private String name;

	@XmlElement(name="DefaultValue")
	private String defaultValue;
	
	/**
	 * Written as the XML ID of the referenced object instead of its content.
	 */
	@XmlElement(name="DescriptionLanguageResourceRef")
	@XmlIDREF
	private LanguageResourceDTO languageResource;

	@XmlElement(name="CodeListRef")
	@XmlIDREF
	private CodeListDTO codeList;
	
	public AttributeTypeDTO() {
		super();
	}
	
	/**
	 * The referenced code list and language resource are left null in the clone.
	 */
	public AttributeTypeDTO shallowclone(){
		AttributeTypeDTO clone = new AttributeTypeDTO();
		if (this.defaultValue != null) {
			clone.setDefaultValue(new String(this.defaultValue));
		}
		if (this.name != null) {
			clone.setName(new String(this.name));
		}
		return clone;
	}
	
	public AttributeTypeDTO deepclone(){
		AttributeTypeDTO clone = new AttributeTypeDTO();
		if (this.defaultValue != null) {
			clone.setDefaultValue(new String(this.defaultValue));
		}
		if (this.name != null) {
			clone.setName(new String(this.name));
		}
		if (this.codeList != null) {		
			clone.setCodeList(this.codeList.deepclone());
		}
		if (this.languageResource != null) {
			clone.setLanguageResource(this.languageResource.deepclone());
		}
		return clone;
	}

	/**
	 * Returns this instance, not a new one. Its code list and language resource are replaced by
	 * their dependent clones, so every holder of this type sees the change.
	 * CodeListDTO.dependentclone likewise returns the same list with a rebuilt item list.
	 */
	public AttributeTypeDTO dependentclone(){
		// only ref's are clone no other containers.
		//  -> clone, change ref
		AttributeTypeDTO clone = this;
			if (this.codeList != null) {		
				clone.setCodeList(this.codeList.dependentclone());
			}
			if (this.languageResource != null) {
				clone.setLanguageResource(this.languageResource.dependentclone());
			}
		return clone;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public LanguageResourceDTO getLanguageResource() {
		return languageResource;
	}

	public void setLanguageResource(LanguageResourceDTO languageResource) {
		this.languageResource = languageResource;
	}

	public CodeListDTO getCodeList() {
		return codeList;
	}

	public void setCodeList(CodeListDTO codeList) {
		this.codeList = codeList;
	}
	
	public String toString() {
		return "AttributeTypeDTO [" + super.toString() + ", name=" + name + ", defaultValue=" + defaultValue + ", codeList=" + codeList + ", languageResource=" + languageResource + "]";
	}

	/**
	 * Unlike toString, prints only the code list name and the number of language texts, and
	 * handles either reference being null.
	 */
	public String toShortString() {
		return "AttributeTypeDTO [" + super.toString() + ", name=" + name + ", defaultValue=" + defaultValue + ", codeList" + (codeList != null ? ".getName()=" + codeList.getName() : "=null") + ", languageResource" + (languageResource != null ? ".getLanguageTextList().size()=" + languageResource.getLanguageTextList().size() : "=null") + "]";
	}

}
