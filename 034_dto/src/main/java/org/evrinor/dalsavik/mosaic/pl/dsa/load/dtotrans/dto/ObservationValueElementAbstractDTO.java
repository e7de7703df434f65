/*
 * Base type for the nodes of an observation value tree that JAXB reads from and writes to XML.
 * Field access is NONE, so only annotated members are mapped, and the child list is mapped through
 * its setter. Each child is either a group or a value. Both ways of adding children link each
 * child back to this node as its parent. toStyledString collects fields into an ordered map and
 * hands it to the inherited renderer.
 */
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
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class ObservationValueElementAbstractDTO extends ObservationGenericDTO implements Serializable
{
	private static final long serialVersionUID = 6351802563048897149L;

	// attributes
	@XmlAttribute(name = "Identifier", required = true)
	private String identifier;

	// elements
	private List<ObservationValueElementAbstractDTO> childValues = new ArrayList<>();

	@XmlElement(name = "ItemName")
	private String itemName;

	/**
	 * Because of XmlIDREF, the XML element holds only the ID of an ObservationSourceDTO defined
	 * elsewhere in the same document, and JAXB resolves it to that object.
	 */
	@XmlElement(name = "ObservationSourceRef", nillable = true)
	@XmlIDREF
	private ObservationSourceDTO observationSourceRef;

	@XmlElement(name = "Category", nillable = false)
	private ObservationValueElementCategoryDTO category;

	public List<ObservationValueElementAbstractDTO> getChildValues()
	{
		return childValues;
	}

	/**
	 * The children are wrapped in one ObservationValues element, and each child's element name
	 * picks its subclass: ObservationGroup gives a group, and ObservationValue gives a value.
	 */
	@XmlElementWrapper(name = "ObservationValues", nillable = true)
	@XmlElements(
		{ @XmlElement(name = "ObservationGroup", type = ObservationValueElementGroupDTO.class),
				@XmlElement(name = "ObservationValue", type = ObservationValueElementValueDTO.class) })
	public void setChildValues(List<ObservationValueElementAbstractDTO> childValues)
	{
		// Every child is given this node as its parent before the list is stored. A null list
		// throws NullPointerException here. The caller's list object itself is kept.
		for (ObservationValueElementAbstractDTO childValue : childValues)
			childValue.setParentElement(this);
		this.childValues = childValues;
	}

	public void addChildValue(ObservationValueElementAbstractDTO childValue)
	{
		// Setting the parent before adding the child keeps the parent link in step with the list,
		// the same as in setChildValues.
		childValue.setParentElement(this);
		this.childValues.add(childValue);
	}

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	public ObservationSourceDTO getObservationSourceRef()
	{
		return observationSourceRef;
	}

	public void setObservationSourceRef(ObservationSourceDTO observationSourceRef)
	{
		this.observationSourceRef = observationSourceRef;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public ObservationValueElementCategoryDTO getCategory()
	{
		return category;
	}

	public void setCategory(ObservationValueElementCategoryDTO category)
	{
		this.category = category;
	}

	@Override
	public String toString()
	{
		return "identifier=" + identifier + ", itemName=" + itemName + ", observationSourceRef=" + observationSourceRef + ", childValues=" + childValues + ", category="
				+ category;
	}

	@Override
	public String toStyledString(Integer pos)
	{
		Map<String, Object> valueMap = new LinkedHashMap<>();
		return toStyledString(valueMap, pos);
	}

	@Override
	public String toStyledString(Map<String, Object> valueMap, Integer pos)
	{
		valueMap.put("identifier", identifier);
		valueMap.put("itemName", itemName);
		valueMap.put("observationSourceRef", observationSourceRef);
		valueMap.put("childValues", childValues);
		valueMap.put("category", category);
		return super.toStyledString(valueMap, pos);
	}
}
