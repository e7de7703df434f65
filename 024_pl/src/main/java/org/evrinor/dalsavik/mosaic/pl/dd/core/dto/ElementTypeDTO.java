/*
 * Describes one kind of dictionary element: a name, a category that defaults to UNDEFINED, an
 * isItem flag that defaults to false, and an optional description resource written as an ID
 * reference. The three copy methods differ only in how they treat the description. shallowclone
 * drops it, deepclone deep-copies it, and dependentclone keeps this same object and swaps in the
 * description's dependent clone.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Datamodel for an ElementType in the MOSAIC Data Dictionary
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ElementTypeDTO extends GenericModelDTO implements Serializable
{

	private static final long serialVersionUID = 4365010566031406295L;

	@XmlAttribute(name = "Name")
	private String elementTypeName;

	@XmlElement(name = "DescriptionLanguageResourceRef")
	@XmlIDREF
	private LanguageResourceDTO languageResource;

	@XmlAttribute(name = "isItem")
	private boolean isItem = false;

	@XmlElement(name = "Category")
	private ElementTypeCategoryDTO category = ElementTypeCategoryDTO.UNDEFINED;

	/**
	 * The name is copied into a new String, and the category and flag are plain values, so the
	 * copy shares no mutable state with the original.
	 */
	public ElementTypeDTO shallowclone()
	{
		ElementTypeDTO clone = new ElementTypeDTO();

		if (elementTypeName != null)
			clone.setElementTypeName(new String(elementTypeName));
		clone.setCategory(category);
		clone.setIsItem(isItem);

		return clone;
	}

	public ElementTypeDTO deepclone()
	{
		ElementTypeDTO clone = new ElementTypeDTO();

		if (elementTypeName != null)
			clone.setElementTypeName(new String(elementTypeName));
		clone.setCategory(category);
		clone.setIsItem(isItem);

		if (languageResource != null)
			clone.setLanguageResource(languageResource.deepclone());

		return clone;
	}

	/**
	 * Returns this instance, so ElementDTO.dependentclone and the container's dependentclone end
	 * up sharing the element type with the original.
	 */
	public ElementTypeDTO dependentclone()
	{
		ElementTypeDTO clone = this;

		if (languageResource != null)
			clone.setLanguageResource(languageResource.dependentclone());

		return clone;
	}

	/**
	 * @return elementTypeName
	 */
	public String getElementTypeName()
	{
		return elementTypeName;
	}

	/**
	 * @param elementName
	 */
	public void setElementTypeName(String elementName)
	{
		this.elementTypeName = elementName;
	}

	/**
	 * @return languageResource
	 */
	public LanguageResourceDTO getLanguageResource()
	{
		return languageResource;
	}

	/**
	 * @param languageResource
	 */
	public void setLanguageResource(LanguageResourceDTO languageResource)
	{
		this.languageResource = languageResource;
	}

	/**
	 * @return isItem
	 */
	public boolean getIsItem()
	{
		return isItem;
	}

	/**
	 * @param isItem
	 */
	public void setIsItem(boolean isItem)
	{
		this.isItem = isItem;
	}

	/**
	 * @return category
	 */
	public ElementTypeCategoryDTO getCategory()
	{
		return category;
	}

	/**
	 * @param category
	 */
	public void setCategory(ElementTypeCategoryDTO category)
	{
		this.category = category;
	}

	@Override
	public String toString()
	{
		return "ElementTypeDTO [" + super.toString() + ", elementTypeName=" + elementTypeName + ", category=" + category + ", isItem=" + isItem + ", languageResource=" + languageResource + "]";
	}

	@Override
	public String toShortString()
	{
		// Throws NullPointerException when languageResource is null, unlike toString.
		return "ElementTypeDTO [" + super.toString() + ", elementTypeName=" + elementTypeName + ", category=" + category + ", isItem=" + isItem + ", languageResource.getLanguageTextList().size()=" + languageResource.getLanguageTextList().size() + "]";
	}

}
