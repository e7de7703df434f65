/*
 * Describes a kind of relation: a short name, the element types allowed at its source and target,
 * and a language resource holding its description. The three references are written to XML as ID
 * references, while the name is written inline as a Name element. The clone methods copy the name
 * and references at different depths.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class RelationTypeDTO extends GenericModelDTO implements Serializable {
    private static final long serialVersionUID = -769495293991819131L;

    @XmlElement(name = "Name")
    private String shortName;
    @XmlElement(name = "SourceElementTypeRef")
    @XmlIDREF
    private ElementTypeDTO sourceElementType;
    @XmlElement(name = "TargetElementTypeRef")
    @XmlIDREF
    private ElementTypeDTO targetElementType;
    @XmlElement(name = "DescriptionLanguageResourceRef")
    @XmlIDREF
    private LanguageResourceDTO languageResource;
    
    public RelationTypeDTO() {
        super();
    }

    public RelationTypeDTO shallowclone() {
        // Copies only the short name, as a new String; the element types and the language resource
        // stay null in the copy.
        RelationTypeDTO done = new RelationTypeDTO();
        if (shortName != null)
            done.setShortName(new String(this.shortName));

        return done;
    }

    public RelationTypeDTO deepclone() {
        RelationTypeDTO done = new RelationTypeDTO();
        if (shortName != null)
            done.setShortName(new String(this.shortName));

        if (this.targetElementType != null)
            done.setDestinationElementType(this.targetElementType.deepclone());
        if (this.sourceElementType != null)
            done.setSourceElementType(this.sourceElementType.deepclone());
        if (this.languageResource != null)
            done.setLanguageResource(this.languageResource.deepclone());
        return done;
    }

    // works on this instance itself and replaces its references with their dependent clones
    public RelationTypeDTO dependentclone() {
        // The short name is left untouched; only the three references are swapped for their
        // dependent clones.
        RelationTypeDTO done = this;
        if (this.targetElementType != null)
            done.setDestinationElementType(this.targetElementType.dependentclone());
        if (this.sourceElementType != null)
            done.setSourceElementType(this.sourceElementType.dependentclone());
        if (this.languageResource != null)
            done.setLanguageResource(this.languageResource.dependentclone());
        return done;
    }

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public ElementTypeDTO getSourceElementType() {
		return sourceElementType;
	}

	public void setSourceElementType(ElementTypeDTO sourceElementType) {
		this.sourceElementType = sourceElementType;
	}

	public ElementTypeDTO getTargetElementType() {
		return targetElementType;
	}

	public void setTargetElementType(ElementTypeDTO targetElementType) {
		this.targetElementType = targetElementType;
	}
	
	/**
	 * Writes targetElementType exactly as setTargetElementType does; the clone methods use this
	 * name.
	 */
	public void setDestinationElementType(ElementTypeDTO targetElementType) {
		this.targetElementType = targetElementType;
	}

	public LanguageResourceDTO getLanguageResource() {
		return languageResource;
	}

	public void setLanguageResource(LanguageResourceDTO languageResource) {
		this.languageResource = languageResource;
	}
	
	@Override
	public String toString() {
		// The target element type is printed under the label destinationElementType.
		return "RelationTypeDTO [" + super.toString() + ", shortName=" + shortName + ", sourceElementType=" + sourceElementType + ", destinationElementType=" + targetElementType
				+ ", languageResource=" + languageResource + "]";
	}

	@Override
	public String toShortString() {
		// The two element types and the language resource are dereferenced without checks, so any
		// null one throws NullPointerException; a null short name just prints as null.
		return "RelationTypeDTO [" + super.toString() + ", shortName=" + shortName + ", sourceElementType.getElementTypeName()=" + sourceElementType.getElementTypeName() +
				", destinationElementType.getElementTypeName()=" + targetElementType.getElementTypeName() + ", languageResource.getLanguageTextList().size()=" + languageResource.getLanguageTextList().size() + "]";
	}
}
