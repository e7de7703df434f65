package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Transfer object representing a proband description A non exported / nested association.
 * 
 *         exported as nested object in serialized xml
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SourcePatternDTO implements Serializable
{

	/**
	 * With XmlValue, value becomes the text content of the element and attribute an XML attribute;
	 * JAXB allows no other element-mapped field next to a XmlValue field.
	 */
	private static final long serialVersionUID = -8486854257552005452L;

	/**
	 * internal source-defined cardinality of the pattern
	 */
	@XmlAttribute(name = "Attribute", required = true)
	private String attribute;

	@XmlValue
	private String value;

	
	public SourcePatternDTO()
	{
	}

	public SourcePatternDTO(String attribute, String value)
	{
		this.attribute = attribute;
		this.value = value;
	}

	public SourcePatternDTO shallowclone()
	{
		SourcePatternDTO clone = new SourcePatternDTO();
		if (this.attribute != null)
			clone.setAttribute(new String(attribute));
		if (this.value != null)
			clone.setValue(new String(value));
		return clone;
	}

	/**
	 * Both fields are strings, so a shallow clone already copies everything.
	 */
	public SourcePatternDTO deepclone()
	{
		return this.shallowclone();
	}

	/**
	 * returns this entity itself, leaving it unchanged
	 * 
	 * @return the clone
	 */
	public SourcePatternDTO dependentclone()
	{
		return this;
	}

	public String getAttribute()
	{
		return attribute;
	}

	/**
	 * Setters return this so calls can be chained, as in new
	 * SourcePatternDTO().setAttribute(a).setValue(v).
	 */
	public SourcePatternDTO setAttribute(String attribute)
	{
		this.attribute = attribute;
		return this;
	}

	public String getValue()
	{
		return value;
	}

	public SourcePatternDTO setValue(String value)
	{
		this.value = value;
		return this;
	}

	@Override
	public String toString()
	{
		return "SourcePatternDTO [attribute=" + attribute + ", value=" + value + "]";
	}
}
