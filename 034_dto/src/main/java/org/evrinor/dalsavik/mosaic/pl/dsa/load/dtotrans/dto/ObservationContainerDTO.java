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
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Oberservation container DTO; main part for a unique observation (and follow up observation)
 * 
 */
@XmlRootElement
@XmlAccessorType ( XmlAccessType.NONE )
public class ObservationContainerDTO extends ObservationGenericDTO implements Serializable
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -4370426283372295614L;

    /** reference to raw data as an attribute */
    private ObservationRawDataDTO rawData;

    /** observation DTO they carries more information over the key (case and observation id) */
    private ObservationDTO observation;

    /** list of all related persons */
    private List<ObservationPersonDTO> persons = new ArrayList<>();

    /** list of all sources for this observation */
    private List<ObservationSourceDTO> sources = new ArrayList<>();

    /** most important: list of all values */
    private List<ObservationValueElementAbstractDTO> values = new ArrayList<>();

    /**
     * Get observation information
     * 
     * @return {@link ObservationDTO}
     */
    public ObservationDTO getObservation()
    {
	return observation;
    }

    /**
     * Set observation information
     * 
     * @param observation
     *            {@link ObservationDTO}
     */
    @XmlElement ( name = "Observation" )
    public void setObservation(ObservationDTO observation)
    {
	// With NONE access only the annotated setters define XML properties, so JAXB fills Observation
	// and ObservationRawData through these setters. The child gets this container as parent before
	// being stored; a null argument throws NullPointerException and leaves the field unchanged.
	observation.setParentElement(this);
	this.observation = observation;
    }

    /**
     * Get list of related person
     * 
     * @return list of {@link ObservationPersonDTO}
     */
    public List<ObservationPersonDTO> getPersons()
    {
	return persons;
    }

    /**
     * Set list of related person
     * 
     * @param persons
     *            list of {@link ObservationPersonDTO}
     */
    @XmlElement ( name = "ObservationPerson" )
    @XmlElementWrapper ( name = "ObservationPersons" )
    public void setPersons(List<ObservationPersonDTO> persons)
    {
	// Every person is linked back to this container, and the list itself is kept, not copied. A
	// null list throws NullPointerException; persons added later through getPersons() get no
	// parent link.
	for (ObservationPersonDTO person : persons) {
	    person.setParentElement(this);
	}
	this.persons = persons;
    }

    /**
     * Get list of observation source
     * 
     * @return list of {@link ObservationSourceDTO}
     */
    public List<ObservationSourceDTO> getSources()
    {
	return sources;
    }

    /**
     * Set list of observation source
     * 
     * @param sources
     *            list of {@link ObservationSourceDTO}
     */
    @XmlElement ( name = "ObservationSource" )
    @XmlElementWrapper ( name = "ObservationSources" )
    public void setSources(List<ObservationSourceDTO> sources)
    {
	// Same linking as for persons. During a merge, ObservationContainerListDTO matches value
	// source references against this list by name.
	for (ObservationSourceDTO source : sources) {
	    source.setParentElement(this);
	}
	this.sources = sources;
    }

    /**
     * Get all values (can be a AbstractDTO, GroupDTO or ValueDTO)
     * 
     * @return list of all values
     */
    public List<ObservationValueElementAbstractDTO> getValues()
    {
	return values;
    }

    /**
     * Set all values (can be a AbstractDTO, GroupDTO or ValueDTO)
     * 
     * @param values
     *            list of all values
     */
    @XmlElementWrapper ( name = "ObservationValues", nillable = true )
    @XmlElements ( value = {
	    @XmlElement ( name = "ObservationGroup", type = ObservationValueElementGroupDTO.class ),
	    @XmlElement ( name = "ObservationValue", type = ObservationValueElementValueDTO.class )
    } )
    public void setValues(List<ObservationValueElementAbstractDTO> values)
    {
	// Elements arrive as groups or plain values according to @XmlElements. Both kinds get this
	// container as parent, but their nested child values are not touched here.
	for (ObservationValueElementAbstractDTO value : values) {
	    value.setParentElement(this);
	}
	this.values = values;
    }

    /**
     * Get attached raw data
     * 
     * @return {@link ObservationRawDataDTO}
     */
    public ObservationRawDataDTO getRawData()
    {
	return rawData;
    }

    /**
     * Attach raw data
     * 
     * @param rawData
     *            {@link ObservationRawDataDTO}
     */
    @XmlElement ( name = "ObservationRawData" )
    public void setRawData(ObservationRawDataDTO rawData)
    {
	// ObservationContainerListDTO.merge needs raw data on both containers and appends the merged
	// container's raw text to this one.
	rawData.setParentElement(this);
	this.rawData = rawData;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
	// The raw data is wrapped in "{{" and "}}" so its multi-line text stays distinguishable from
	// the surrounding fields.
	return new StringBuilder().append("ObservationContainerDTO [observation=").append(observation).append(", persons=")
		.append(persons).append(", sources=").append(sources).append(", values=").append(values).append(", rawData={{")
		.append(rawData).append("}}").append("]").toString();
    }

    /*
     * (non-Javadoc)
     * @see org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO#toStyledString(java.lang.Integer)
     */
    @Override
    public String toStyledString(Integer pos)
    {
	// LinkedHashMap keeps insertion order, so the styled output always lists the fields in this
	// order.
	Map<String, Object> valueMap = new LinkedHashMap<>();
	valueMap.put("observation", this.observation);
	valueMap.put("persons", this.persons);
	valueMap.put("sources", this.sources);
	valueMap.put("values", this.values);
	valueMap.put("rawData", this.rawData);

	return toStyledString(valueMap, pos);
    }

}
