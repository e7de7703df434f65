package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

import com.sun.xml.txw2.annotation.XmlCDATA;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Raw data DTO for an observation; XML-String
 * 
 */
@XmlAccessorType ( XmlAccessType.FIELD )
public class ObservationRawDataDTO extends ObservationGenericDTO implements Serializable
{
    // FIELD access binds identifier and rawData directly as the Identifier and RawData elements;
    // JAXB does not use the setters.
    private static final long serialVersionUID = -4009031270429306064L;

    /** identifier */
    @XmlElement ( name = "Identifier", nillable = true )
    private String identifier;

    /** raw data */
    @XmlElement ( name = "RawData", nillable = false )
    private String rawData;

    /**
     * Get unique identifier
     * 
     * @return identifier
     */
    public String getIdentifier()
    {
	return identifier;
    }

    /**
     * Set identifier
     * 
     * @param identifier
     *            identifier
     */
    public void setIdentifier(String identifier)
    {
	this.identifier = identifier;
    }

    /**
     * Get raw data
     * 
     * @return raw data
     */
    public String getRawData()
    {
	return rawData;
    }

    /**
     * Set raw data
     * 
     * @param rawData
     *            raw data
     */
    @XmlCDATA
    public void setRawData(String rawData)
    {
	// ObservationContainerListDTO.merge rewrites this value by appending a newline and the raw
	// text of the merged container.
	this.rawData = rawData;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
	// The full raw text is included, so the output grows with each merge.
	return "ObservationRawDataDTO [identifier=" + identifier + ", rawData=" + rawData + "]";
    }

    /*
     * (non-Javadoc)
     * @see org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO#toStyledString(java.lang.Integer)
     */
    @Override
    public String toStyledString(Integer pos)
    {
	Map<String, Object> valueMap = new LinkedHashMap<>();
	valueMap.put("identifier", this.identifier);
	valueMap.put("rawData", this.rawData);

	return toStyledString(valueMap, pos);
    }

}
