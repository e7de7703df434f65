/*
 * Links a source element to a target element through a relation type. All three are written to XML
 * as ID references, so the referenced objects must carry IDs elsewhere in the same document. The
 * clone methods copy or replace these three references at different depths.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class RelationDTO extends GenericModelDTO implements Serializable {
    private static final long serialVersionUID = 7537278948820865752L;

    @XmlElement(name = "SourceElementRef")
    @XmlIDREF
    private ElementDTO sourceElement;
    @XmlElement(name = "TargetElementRef")
    @XmlIDREF
    private ElementDTO targetElement;
    @XmlElement(name = "RelationTypeRef")
    @XmlIDREF
    private RelationTypeDTO relationType;

    public RelationDTO() {
        super();
    }

    public RelationDTO shallowclone() {
        // Returns a new relation with none of the three references set.
        RelationDTO done = new RelationDTO();
        return done;
    }

    public RelationDTO deepclone() {
        // Each non-null reference is replaced by its own deep clone; a null one stays null in the
        // copy.
        RelationDTO done = new RelationDTO();
        if (this.relationType != null)
            done.setRelationType(this.relationType.deepclone());
        if (this.sourceElement != null)
            done.setSourceElement(this.sourceElement.deepclone());
        if (this.targetElement != null)
            done.setTargetElement(this.targetElement.deepclone());
        return done;
    }

    // works on this instance itself and replaces its references with their dependent clones
    public RelationDTO dependentclone() {
        // Null references are left as they are; each non-null one is swapped for whatever its
        // dependentclone returns.
        RelationDTO done = this;
        if (this.relationType != null)
            done.setRelationType(this.relationType.dependentclone());
        if (this.sourceElement != null)
            done.setSourceElement(this.sourceElement.dependentclone());
        if (this.targetElement != null)
            done.setTargetElement(this.targetElement.dependentclone());
        return done;
    }

    public ElementDTO getSourceElement() {
    	return this.sourceElement;
    }

    public void setSourceElement(ElementDTO sourceElement) {
    	this.sourceElement = sourceElement;
    }

    public ElementDTO getTargetElement() {
    	return this.targetElement;
    }

    public void setTargetElement(ElementDTO targetElement) {
    	this.targetElement = targetElement;
    }

    public RelationTypeDTO getRelationType() {
    	return this.relationType;
    }

    public void setRelationType(RelationTypeDTO relationType) {
    	this.relationType = relationType;
    }

	@Override
	public String toString() {
		return "RelationDTO [" + super.toString() + ", sourceElement=" + this.sourceElement + ", targetElement=" + this.targetElement + ", relationType=" + this.relationType + "]";
	}

	@Override
	public String toShortString() {
		// All three references are dereferenced without checks, so this throws
		// NullPointerException unless source, target and relation type are all set.
		return "RelationDTO [" + super.toString() + ", sourceElement.getPublicDDReferenceID()=" + this.sourceElement.getPublicDDReferenceID() + 
				", targetElement.getPublicDDReferenceID()=" + this.targetElement.getPublicDDReferenceID() + ", relationType.getShortName()=" + this.relationType.getShortName() + "]";
	}
}
