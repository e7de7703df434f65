/*
 * Holds a language code and its description as two XML attributes and refers to no other objects,
 * so its copy methods only duplicate or share the two strings.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Datamodel for language codes
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LanguageCodeDTO extends GenericModelDTO implements Serializable
{

    private static final long serialVersionUID = -1448941677272233132L;

    @XmlAttribute(name = "LanguageCode")
    private String code;

    @XmlAttribute(name = "LanguageDescription")
    private String longName;

	public LanguageCodeDTO shallowclone()
	{
		LanguageCodeDTO clone = new LanguageCodeDTO();

		if (code != null)
			clone.setCode(new String(code));
		if (longName != null)
			clone.setLongName(new String(longName));

		return clone;
	}

	/**
	 * With no references to follow, a deep copy is the same as a shallow one.
	 */
	public LanguageCodeDTO deepclone()
	{
		return shallowclone();
	}

	/**
	 * Returns this instance, so every dependent clone that refers to a language code keeps
	 * pointing at the original object.
	 */
	public LanguageCodeDTO dependentclone()
	{
		return this;
	}

	public LanguageCodeDTO(final String code, final String longName)
	{
		this.code = code;
		this.longName = longName;
	}

	/**
	 * JAXB needs a no-argument constructor to create instances while unmarshalling.
	 */
	public LanguageCodeDTO()
	{
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getLongName()
	{
		return longName;
	}

	public void setLongName(String longName)
	{
		this.longName = longName;
	}

    @Override
	public String toString() {
		return "LanguageCodeDTO [" + super.toString() + ", code=" + code + ", longName=" + longName + "]";
	}

	@Override
	public String toShortString() {
		return "LanguageCodeDTO [" + super.toString() + ", code=" + code + ", longName=" + longName + "]";
	}

}
