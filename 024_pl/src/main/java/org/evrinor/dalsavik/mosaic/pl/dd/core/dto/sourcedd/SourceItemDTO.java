/*
 * Links one item name, with an optional validity period, to a destination ElementDTO. JAXB writes
 * every field as an XML attribute. Because of @XmlIDREF, the element is written as its ID rather
 * than nested, so on reading it resolves only against an element with that ID elsewhere in the
 * same document. The copy methods differ in how they treat that link: shallowclone drops it,
 * deepclone copies it, and dependentclone keeps the object as it is.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;

/**
 * Transfer object representing a tuple of source name and a destination link A non exported association.
 * 
 *         exported as persistent object in serialized xml
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SourceItemDTO implements Serializable
{
	private static final long serialVersionUID = -36926450594326545L;

	/**
	 * human-readable name of the element
	 */
	@XmlAttribute(name = "ItemName", required = true)
	private String itemName;

	@XmlAttribute(name = "validityPeriodBegin", required = false)
	private Date validityPeriodBegin;

	@XmlAttribute(name = "validityPeriodEnd", required = false)
	private Date validityPeriodEnd;

	/**
	 * a reference to a destination attribute description
	 */
	@XmlIDREF
	@XmlAttribute(name = "ElementRef", required = true)
	private ElementDTO elementRef;

	
	public SourceItemDTO()
	{
	}

	/**
	 * Leaves both validity dates null, which the optional attributes allow.
	 */
	public SourceItemDTO(String itemName, ElementDTO elementRef)
	{
		this.itemName = itemName;
		this.elementRef = elementRef;
	}

	/**
	 * Copies the name and clones each mutable Date, so the period of the copy can change on its
	 * own. elementRef is left null, so the copy has no destination until setElementRef is called.
	 */
	public SourceItemDTO shallowclone()
	{
		SourceItemDTO clone = new SourceItemDTO();
		if (this.itemName != null)
			clone.setItemName(new String(itemName));
		if (this.validityPeriodBegin != null)
			clone.setValidityPeriodBegin((Date) validityPeriodBegin.clone());
		if (this.validityPeriodEnd != null)
			clone.setValidityPeriodEnd((Date) validityPeriodEnd.clone());

		return clone;
	}

	public SourceItemDTO deepclone()
	{
		SourceItemDTO clone = new SourceItemDTO();
		if (this.itemName != null)
			clone.setItemName(new String(itemName));
		if (this.validityPeriodBegin != null)
			clone.setValidityPeriodBegin((Date) validityPeriodBegin.clone());
		if (this.validityPeriodEnd != null)
			clone.setValidityPeriodEnd((Date) validityPeriodEnd.clone());
		// Called without a null check, so a deep copy needs elementRef to be set.
		clone.setElementRef(elementRef.deepclone());
		return clone;
	}

	public SourceItemDTO dependentclone()
	{
		// Returns this same instance, so SourceDTO.dependentclone ends up holding the original
		// items.
		SourceItemDTO clone = this;
		return clone;
	}

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	public ElementDTO getElementRef()
	{
		return elementRef;
	}

	public void setElementRef(ElementDTO elementRef)
	{
		this.elementRef = elementRef;
	}

	public Date getValidityPeriodBegin()
	{
		return validityPeriodBegin;
	}

	public void setValidityPeriodBegin(Date validityPeriodBegin)
	{
		this.validityPeriodBegin = validityPeriodBegin;
	}

	public Date getValidityPeriodEnd()
	{
		return validityPeriodEnd;
	}

	public void setValidityPeriodEnd(Date validityPeriodEnd)
	{
		this.validityPeriodEnd = validityPeriodEnd;
	}

	@Override
	public String toString()
	{
		return "SourceItemDTO [itemName=" + itemName + ", validityPeriodBegin=" + validityPeriodBegin + ", validityPeriodEnd=" + validityPeriodEnd
				+ ", elementRef=" + elementRef + "]";
	}

}
