package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Observation DTO; carries more information over the key (case and observation id) for {@link ObservationContainerDTO}
 * 
 */
@XmlAccessorType ( XmlAccessType.FIELD )
public class ObservationDTO extends ObservationGenericDTO implements Serializable
{
    // FIELD access binds caseId and observationId directly as CaseID and ObservationID. The
    // inherited helper fields are @XmlTransient and stay out of the XML.
    private static final long serialVersionUID = 2669320183643288864L;

    /** CaseID; must be set it is the key together with observationID */
    @XmlElement ( name = "CaseID", nillable = false, required = true )
    private String caseId;

    /** ObservationID; must be set it is the key together with caseID */
    @XmlElement ( name = "ObservationID", nillable = false, required = true )
    private String observationId;

    /**
     * Get case ID
     * 
     * @return caseID
     */
    public String getCaseId()
    {
	return caseId;
    }

    /**
     * Set case ID
     * 
     * @param caseId
     *            unique case ID
     */
    public void setCaseId(String caseId)
    {
	// Changing caseId or observationId after a container was added to ObservationContainerListDTO
	// changes which later containers merge into it.
	this.caseId = caseId;
    }

    /**
     * Get observation ID
     * 
     * @return observation ID
     */
    public String getObservationId()
    {
	return observationId;
    }

    /**
     * Set observation ID
     * 
     * @param observationId
     *            observationID
     */
    public void setObservationId(String observationId)
    {
	this.observationId = observationId;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
	// Only the key is printed, none of the inherited state.
	return "ObservationDTO [caseId=" + caseId + ", observationId=" + observationId + "]";
    }

    /*
     * (non-Javadoc)
     * @see org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO#toStyledString(java.lang.Integer)
     */
    @Override
    public String toStyledString(Integer pos)
    {
	// The insertion order of the map is the output order.
	Map<String, Object> valueMap = new LinkedHashMap<>();
	valueMap.put("caseId", this.caseId);
	valueMap.put("observationId", this.observationId);

	return toStyledString(valueMap, pos);
    }

}
