/*
 * Entity of relation: a directed, typed link from a source Element to a target Element, with each
 * end and the type held as a many-to-one foreign key.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "relation")
public class Relation extends GenericModel implements Serializable {
	private static final long serialVersionUID = -2404377046946640113L;

	/**
	 * None of the three links has a cascade, so the RelationType and both Elements are not saved
	 * or removed along with the relation.
	 */
	@ManyToOne
	@JoinColumn(name = "fk_relation_type_id")
	private RelationType relationType;

	@ManyToOne
	@JoinColumn(name = "fk_src_element_id")
	private Element sourceElement;

	@ManyToOne
	@JoinColumn(name = "fk_targ_element_id")
	private Element targetElement;

	public RelationType getRelationType() {
		return relationType;
	}

	public void setRelationType(RelationType relationType) {
		this.relationType = relationType;
	}

	public Element getSourceElement() {
		return sourceElement;
	}

	public void setSourceElement(Element sourceElement) {
		this.sourceElement = sourceElement;
	}

	public Element getTargetElement() {
		return targetElement;
	}

	public void setTargetElement(Element targetElement) {
		this.targetElement = targetElement;
	}

	@Override
	public String toString() {
		// Prints the whole type and both elements through their own toString.
		return "Relation [relationType=" + relationType + ", sourceElement=" + sourceElement + ", targetElement=" + targetElement + "]";
	}
}
