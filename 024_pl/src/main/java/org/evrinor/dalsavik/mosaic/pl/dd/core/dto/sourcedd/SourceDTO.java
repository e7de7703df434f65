/*
 * Describes one source for JAXB field-access marshalling: scalar identity fields for the hardware
 * and the producing software, a wrapped list of patterns, a separately stored pattern count, and a
 * wrapped list of items that point to destination elements. Three copy methods mirror those of the
 * container. shallowclone copies only the scalar fields, and deepclone also deep-copies both lists
 * element by element. dependentclone swaps each list in place for a fresh list built from its
 * elements' dependentclone results. SourceDDContainerDTO calls the deep and dependent forms of
 * this class for each of its sources.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.GenericModelDTO;

/**
 * Transfer object for the structure element of the source dd xml description file Contains a description / candidate set which describes a single source
 * 
 *         exported as persistent object in serialized xml
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SourceDTO extends GenericModelDTO implements Serializable
{

	private static final long serialVersionUID = 6778660939943119205L;

	/**
	 * application defined name of the source
	 */
	@XmlElement(name = "SourceName", nillable = false, required = true)
	private String sourceName;

	/**
	 * human-readable name
	 */
	@XmlElement(name = "Name", nillable = true, required = false)
	private String name;

	/**
	 * manufacturer of the hardware of the source
	 */
	@XmlElement(name = "Manufacturer", nillable = true, required = false)
	private String manufacturer;

	/**
	 * version of the hardware of the source
	 */
	@XmlElement(name = "Version", nillable = true, required = false)
	private String version;

	/**
	 * name of the software (producing the probands)
	 */
	@XmlElement(name = "Softwarename", nillable = true, required = false)
	private String softwarename;

	/**
	 * version of the software (producing the probands)
	 */
	@XmlElement(name = "Softwareversion", nillable = true, required = false)
	private String softwareversion;

	/**
	 * manufacturer of the software (producing the probands)
	 */
	@XmlElement(name = "Softwaremanufacturer", nillable = true, required = false)
	private String softwaremanufacturer;

	/**
	 * list of proband descriptions / source patterns
	 */
	@XmlElementWrapper(name = "PatternList")
	@XmlElement(name = "AttributeValue", nillable = false, required = true)
	private List<SourcePatternDTO> sourcePatternList;

	/**
	 * internal description cardinality (amount) of the source pattern list
	 */
	@XmlElement(name = "AttributeValueAmount", nillable = false, required = true)
	private Long sourcePatternListLength;

	/**
	 * list of the linked destination attributes, whereas each index of the item list is equivalent to an index inspecting all source patterns of the
	 * source pattern list
	 */
	@XmlElementWrapper(name = "ItemList")
	@XmlElement(name = "Item", nillable = false, required = true)
	private List<SourceItemDTO> sourceItemList;

	
	/**
	 * Both lists start empty rather than null, so the clone methods can append to
	 * getSourceItemList and getSourcePatternList on a fresh instance.
	 */
	public SourceDTO()
	{
		sourceItemList = new ArrayList<SourceItemDTO>();
		sourcePatternList = new ArrayList<SourcePatternDTO>();
	}

	/**
	 * Copies the eight scalar fields declared in this class, each wrapped in a new String or Long
	 * when non-null. Both lists of the clone stay as the empty lists from the constructor. For
	 * example, a source with four patterns and a sourcePatternListLength of 4 yields a clone with
	 * zero patterns that still has a sourcePatternListLength of 4.
	 */
	public SourceDTO shallowclone()
	{
		SourceDTO clone = new SourceDTO();

		if (this.manufacturer != null)
			clone.setManufacturer(new String(manufacturer));

		if (this.name != null)
			clone.setName(new String(name));

		if (this.version != null)
			clone.setVersion(new String(version));

		if (this.softwaremanufacturer != null)
			clone.setSoftwaremanufacturer(new String(softwaremanufacturer));

		if (this.softwarename != null)
			clone.setSoftwarename(new String(softwarename));

		if (this.softwareversion != null)
			clone.setSoftwareversion(new String(softwareversion));

		if (this.sourceName != null)
			clone.setSourceName(new String(sourceName));

		if (this.sourcePatternListLength != null)
			clone.setSourcePatternListLength(new Long(this.sourcePatternListLength));

		return clone;
	}

	/**
	 * Makes the same scalar copies as shallowclone, then fills both lists in their original order
	 * with deep copies. Each SourceItemDTO deep copy also deep-copies its element reference, so
	 * every item must carry a non-null elementRef.
	 */
	public SourceDTO deepclone()
	{
		SourceDTO clone = new SourceDTO();

		if (this.manufacturer != null)
			clone.setManufacturer(new String(manufacturer));

		if (this.name != null)
			clone.setName(new String(name));

		if (this.version != null)
			clone.setVersion(new String(version));

		if (this.softwaremanufacturer != null)
			clone.setSoftwaremanufacturer(new String(softwaremanufacturer));

		if (this.softwarename != null)
			clone.setSoftwarename(new String(softwarename));

		if (this.softwareversion != null)
			clone.setSoftwareversion(new String(softwareversion));

		if (this.sourceName != null)
			clone.setSourceName(new String(sourceName));

		if (this.sourcePatternListLength != null)
			clone.setSourcePatternListLength(new Long(this.sourcePatternListLength));

		// Item order is kept because items line up with pattern positions by index.
		for (SourceItemDTO sourceItemDto : sourceItemList)
		{
			clone.getSourceItemList().add(sourceItemDto.deepclone());
		}

		for (SourcePatternDTO sourcePattern : sourcePatternList)
		{
			clone.getSourcePatternList().add(sourcePattern.deepclone());
		}
		return clone;
	}

	/**
	 * returns this entity with its item and pattern lists replaced by lists of the dependent clones of their elements
	 * 
	 * @return the clone
	 */
	public SourceDTO dependentclone()
	{
		SourceDTO clone = this;

		// SourceItemDTO.dependentclone returns the item itself, so the new list holds the same
		// item objects in the same order; only the list object changes.
		List<SourceItemDTO> newSourceItemList = new ArrayList<SourceItemDTO>();
		for (SourceItemDTO sourceItemDto : sourceItemList)
		{
			newSourceItemList.add(sourceItemDto.dependentclone());
		}
		// Clearing before replacing empties the list instance that any caller got earlier from
		// getSourceItemList. With three items, such a held reference reports size 0 afterwards,
		// while getSourceItemList returns a new list of the same three items.
		clone.getSourceItemList().clear();
		clone.setSourceItemList(newSourceItemList);

		// SourcePatternDTO.dependentclone also returns its own instance, so the patterns are
		// likewise carried over unchanged into a fresh list.
		List<SourcePatternDTO> newSourcePatternList = new ArrayList<SourcePatternDTO>();
		for (SourcePatternDTO sourcePattern : sourcePatternList)
		{
			newSourcePatternList.add(sourcePattern.dependentclone());
		}
		// This has the same effect as for the items: earlier references to the pattern list end up
		// empty.
		clone.getSourcePatternList().clear();
		clone.setSourcePatternList(newSourcePatternList);

		return clone;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getSoftwarename()
	{
		return softwarename;
	}

	public void setSoftwarename(String softwarename)
	{
		this.softwarename = softwarename;
	}

	public String getSoftwareversion()
	{
		return softwareversion;
	}

	public void setSoftwareversion(String softwareversion)
	{
		this.softwareversion = softwareversion;
	}

	public String getSoftwaremanufacturer()
	{
		return softwaremanufacturer;
	}

	public void setSoftwaremanufacturer(String softwaremanufacturer)
	{
		this.softwaremanufacturer = softwaremanufacturer;
	}

	public List<SourcePatternDTO> getSourcePatternList()
	{
		return sourcePatternList;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show up here;
	 * sourcePatternListLength is not updated to match.
	 */
	public void setSourcePatternList(List<SourcePatternDTO> sourcePatternList)
	{
		this.sourcePatternList = sourcePatternList;
	}

	public Long getSourcePatternListLength()
	{
		return sourcePatternListLength;
	}

	/**
	 * The count is kept apart from the list: nothing in this class derives it from
	 * sourcePatternList.size().
	 */
	public void setSourcePatternListLength(Long sourcePatternListLength)
	{
		this.sourcePatternListLength = sourcePatternListLength;
	}

	public List<SourceItemDTO> getSourceItemList()
	{
		return sourceItemList;
	}

	public void setSourceItemList(List<SourceItemDTO> sourceItemList)
	{
		this.sourceItemList = sourceItemList;
	}

	@Override
	public String toString()
	{
		// Prints both lists in full, including the toString of every element.
		return "SourceDTO [" + super.toString() + ", sourceName=" + sourceName + ", name=" + name + ", manufacturer=" + manufacturer + ", version=" + version
				+ ", softwarename=" + softwarename + ", softwareversion=" + softwareversion + ", softwaremanufacturer=" + softwaremanufacturer
				+ ", sourcePatternList=" + sourcePatternList + ", sourcePatternListLength=" + sourcePatternListLength + ", sourceItemList=" + sourceItemList + "]";
	}

	@Override
	public String toShortString()
	{
		// Differs from toString only in the item list, which is reduced to its size. The pattern
		// list is still printed in full, and the item list must be non-null.
		return "SourceDTO [" + super.toString() + ", sourceName=" + sourceName + ", name=" + name + ", manufacturer=" + manufacturer + ", version=" + version
				+ ", softwarename=" + softwarename + ", softwareversion=" + softwareversion + ", softwaremanufacturer=" + softwaremanufacturer
				+ ", sourcePatternList=" + sourcePatternList + ", sourcePatternListLength=" + sourcePatternListLength + ", sourceItemList.size()=" + sourceItemList.size() + "]";
	}
}
