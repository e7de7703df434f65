package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;

/**
 * Observation Person DTO; unique observation
 * 
 */
@XmlAccessorType ( XmlAccessType.NONE )
public class ObservationPersonDTO extends ObservationGenericDTO implements Serializable
{
    // NONE access: personID and dataDictionaryRef are bound as fields, and patterns only through
    // the annotated setPatterns and getPatterns pair.
    private static final long serialVersionUID = -1590380440831030118L;

    /** person ID */
    @XmlElement ( name = "Pid", nillable = true )
    private String personID;

    /** data dictionary reference; most important for the import and datamodel mapping */
    @XmlElement ( name = "DDRef", nillable = false )
    private DDReferenceDTO dataDictionaryRef;

    /** all patterns */
    private List<ObservationSourcePatternDTO> patterns = new ArrayList<>();

    /**
     * Get person ID
     * 
     * @return personID
     */
    public String getPersonID()
    {
	return personID;
    }

    /**
     * Set personID
     * 
     * @param personID
     *            personID
     */
    public void setPersonID(String personID)
    {
	// The merge in ObservationContainerListDTO does not compare personID, so persons with the same
	// id are all kept.
	this.personID = personID;
    }

    /**
     * Get data dictionary references for this person
     * 
     * @return data dictionary reference {@link DDReferenceDTO}
     */
    public DDReferenceDTO getDataDictionaryRef()
    {
	return dataDictionaryRef;
    }

    /**
     * Set data dictionary reference
     * 
     * @param dataDictionaryRef
     *            data dictionary reference {@link DDReferenceDTO}
     */
    public void setDataDictionaryRef(DDReferenceDTO dataDictionaryRef)
    {
	this.dataDictionaryRef = dataDictionaryRef;
    }

    /**
     * Get list of patterns
     * 
     * @return list of {@link ObservationSourcePatternDTO}
     */
    public List<ObservationSourcePatternDTO> getPatterns()
    {
	return patterns;
    }

    /**
     * Set list of patterns
     * 
     * @param patterns
     *            list of {@link ObservationSourcePatternDTO}
     */
    @XmlElementWrapper (
	    name = "Patterns", nillable = true )
    @XmlElement (
	    name = "Pattern", nillable = true )
    public void setPatterns(List<ObservationSourcePatternDTO> patterns)
    {
	// Each pattern gets this person as parent, and the list is kept, not copied. A null list
	// throws NullPointerException; patterns added through getPatterns() get no parent link.
	for (ObservationSourcePatternDTO pattern : patterns) {
	    pattern.setParentElement(this);
	}
	this.patterns = patterns;
    }

    /**
     * Get unique name for person DTO; this is the personID
     * 
     * @return personID
     */
    public String getUniqueName()
    {
	// Returns personID unchanged, so it is null when no Pid was set. Unlike ObservationSourceDTO,
	// no version is appended.
	return personID;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
	// Patterns appear through their own toString.
	return "ObservationPersonDTO [personID=" + personID + ", dataDictionaryRef=" + dataDictionaryRef + ", patterns=" + patterns + "]";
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
	valueMap.put("personID", this.personID);
	valueMap.put("dataDictionaryRef", this.dataDictionaryRef);
	valueMap.put("patterns", this.patterns);

	return toStyledString(valueMap, pos);
    }

}
