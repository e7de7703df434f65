package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;

/**
 * Source DTO for an single observation
 * 
 */
@XmlAccessorType ( XmlAccessType.NONE )
public class ObservationSourceDTO extends ObservationGenericDTO implements Serializable
{
    // NONE access: the annotated fields are bound, and patterns only through setPatterns and
    // getPatterns. id is an @XmlID attribute, so within one document each non-null Id must be
    // unique.
    private static final long serialVersionUID = 8284496299470185331L;

    /** attribute id of the element */
    @XmlAttribute (
	    name = "Id", required = false )
    @XmlID
    private String id;

    /** name of the source */
    @XmlElement ( name = "Name", nillable = false )
    private String name;

    /** version of the source */
    @XmlElement ( name = "Version", nillable = false )
    private String version;

    /** is pseudo source ? */
    @XmlElement ( name = "PseudoSource", nillable = true, defaultValue = "false", required = false)
    private Boolean bPseudoSource = false;

    /** reference to data dictionary */
    @XmlElement ( name = "DDRef", nillable = false )
    private DDReferenceDTO dataDictionaryRef;

    /** list of all patterns */
    private List<ObservationSourcePatternDTO> patterns = new ArrayList<>();

    /**
     * Get ID / name for {@link ObservationValueElementValueDTO} reference
     * 
     * @return id
     */
    public String getId()
    {
	return id;
    }

    /**
     * Set id, must correspond with ObservationSourceRef name
     * 
     * @param id
     *            observation source ref
     */
    public void setId(String id)
    {
	// During a merge, source references in values are refreshed by comparing names, not this id.
	this.id = id;
    }

    /**
     * Get name
     * 
     * @return name
     */
    public String getName()
    {
	return name;
    }

    /**
     * Set name
     * 
     * @param name
     *            name
     */
    public void setName(String name)
    {
	// The name is the match key ObservationContainerListDTO uses when it repoints value source
	// references, so sources with equal names are interchangeable there.
	this.name = name;
    }

    /**
     * Get version --> custom identifier
     * 
     * @return version
     */
    public String getVersion()
    {
	return version;
    }

    /**
     * Set version
     * 
     * @param version
     *            version
     */
    public void setVersion(String version)
    {
	this.version = version;
    }

    /**
     * Get data dictionary reference
     * 
     * @return data dictionary reference
     */
    public DDReferenceDTO getDataDictionaryRef()
    {
	return dataDictionaryRef;
    }

    /**
     * Set data dictionary reference
     * 
     * @param dataDictionaryRef
     *            data dictionary reference
     */
    public void setDataDictionaryRef(DDReferenceDTO dataDictionaryRef)
    {
	this.dataDictionaryRef = dataDictionaryRef;
    }

    /**
     * Get list of all patterns
     * 
     * @return list of {@link ObservationSourcePatternDTO}'s
     */
    public List<ObservationSourcePatternDTO> getPatterns()
    {
	return patterns;
    }

    /**
     * Is this source a pseudo source ?
     * 
     * @return TRUE (is pseudo source), FALSE (is not pseudo source)
     */
    public boolean isPseudoSource()
    {
	// The Boolean field can be null, e.g. after an explicit nil PseudoSource element; null counts
	// as false.
	if (bPseudoSource == null) {
	    return false;
	}
	return bPseudoSource;
    }

    /**
     * Set as pseudo source ? TRUE (is pseudo source), FALSE (is not pseudo source) default is FALSE
     */
    public void setPseudoSource(boolean bPseudoSource)
    {
	// Stored boxed, so after this call the field is never null.
	this.bPseudoSource = bPseudoSource;
    }

    /**
     * Set all patterns
     * 
     * @param patterns
     *            list of {@link ObservationSourcePatternDTO}'s
     */
    @XmlElementWrapper (
	    name = "Patterns", nillable = true )
    @XmlElement (
	    name = "Pattern", nillable = true )
    public void setPatterns(List<ObservationSourcePatternDTO> patterns)
    {
	// Each pattern gets this source as parent; a null list throws NullPointerException.
	for (ObservationSourcePatternDTO pattern : patterns) {
	    pattern.setParentElement(this);
	}
	this.patterns = patterns;
    }

    /**
     * Get name with version
     * 
     * @return Output: "[name]/[version]" or "[name]" only
     */
    public String getUniqueName()
    {
	// Example: name "lab" with version "2" gives "lab/2"; a null or empty version gives "lab". A
	// null name prints as "null".
	return name + (version != null && !version.isEmpty() ? "/" + version : "");
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
	return "ObservationSourceDTO [id=" + id + ", name=" + name + ", version=" + version + ", dataDictionaryRef=" + dataDictionaryRef + ", patterns"
		+ patterns + ", pseudoSource=" + (isPseudoSource() ? "TRUE" : "FALSE") + "]";
    }

    /*
     * (non-Javadoc)
     * @see org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO#toStyledString(java.lang.Integer)
     */
    @Override
    public String toStyledString(Integer pos)
    {
	Map<String, Object> valueMap = new LinkedHashMap<>();
	valueMap.put("id", this.id);
	valueMap.put("name", this.name);
	valueMap.put("version", this.version);
	valueMap.put("dataDictionaryRef", this.dataDictionaryRef);
	valueMap.put("patterns", this.patterns);
	// The flag is shown as "TRUE" or "FALSE", with null reported as FALSE.
	valueMap.put("pseudoSource", (isPseudoSource() ? "TRUE" : "FALSE"));

	return toStyledString(valueMap, pos);
    }

}
