package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Pattern DTO class for source unqiue information
 * 
 */
@XmlAccessorType ( XmlAccessType.FIELD )
public class ObservationSourcePatternDTO extends ObservationGenericDTO implements Serializable
{
    // FIELD access: both fields become XML attributes of the Pattern element. Attribute is marked
    // required and Value optional, which JAXB reflects in a generated schema.
    private static final long serialVersionUID = 4413630528714109107L;

    /** attribute setting in EBM */
    @XmlAttribute (
	    name = "Attribute", required = true )
    private String attribute;

    /** source value */
    @XmlAttribute (
	    name = "Value", required = false )
    private String value;

    /**
     * Get attached EMB attribute name
     * 
     * @return attribute
     */
    public String getAttribute()
    {
	return attribute;
    }

    /**
     * Set EBM attribute name
     * 
     * @param attribute
     *            Name of EBM attribute
     */
    public void setAttribute(String attribute)
    {
	this.attribute = attribute;
    }

    /**
     * Get value
     * 
     * @return value
     */
    public String getValue()
    {
	return value;
    }

    /**
     * Set value
     * 
     * @param value
     *            value
     */
    public void setValue(String value)
    {
	// An unset value is written without a Value attribute, since JAXB omits null attributes.
	this.value = value;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
	return "ObservationSourcePatternDTO [attribute=" + attribute + ", value=" + value + "]";
    }

    /*
     * (non-Javadoc)
     * @see org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO#toStyledString(java.lang.Integer)
     */
    @Override
    public String toStyledString(Integer pos)
    {
	// Map order is the output order of the styled string.
	Map<String, Object> valueMap = new LinkedHashMap<>();
	valueMap.put("attribute", this.attribute);
	valueMap.put("value", this.value);

	return toStyledString(valueMap, pos);
    }
}
