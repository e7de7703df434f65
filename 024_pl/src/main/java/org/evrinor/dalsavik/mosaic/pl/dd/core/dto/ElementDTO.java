/*
 * Represents one node of the dictionary's element tree and maps it to XML. The element type,
 * attributes, code list, description resource and parent are written as ID references to objects
 * defined elsewhere. The parent link is mapped through setParentElement, which also keeps the
 * parent's transient child list in step. Child lists therefore exist only in memory and are
 * rebuilt from the parent references. The four copy methods go to different depths: shallowclone
 * copies plain values, noparentclone also deep-copies referenced objects, deepclone additionally
 * copies the ancestor chain, and dependentclone changes and returns this same element.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Datamodel for an element in the Data Dictionary.
 * <p>
 * Since elements are designed to form a hierarchical tree, there are parent and
 * child relationships, represented as object references.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ElementDTO extends GenericModelDTO implements Serializable
{

	private static final long serialVersionUID = 7371836250547316846L;

	@XmlAttribute(name = "Name")
	private String shortName;

	@XmlElement(name = "ElementTypeRef", nillable = false)
	@XmlIDREF
	private ElementTypeDTO elementType;	

    /**
     * Boxed so that an unset order is null and left out of the XML.
     */
    @XmlAttribute(name = "OrderId")
    private Long orderId;

    /**
     * The field is marked transient so it is not mapped a second time; the XML mapping goes
     * through the annotated setParentElement instead.
     */
    @XmlTransient
    private ElementDTO parentElement;

    /**
     * Filled only by setParentElement on the child side; it is neither written to XML nor copied
     * by any of the clone methods.
     */
    @XmlTransient
    private List<ElementDTO> childElementList = new ArrayList<ElementDTO>();

    @XmlElement(name = "AttributeRef")
    @XmlIDREF
    private List<AttributeDTO> attributeList = new ArrayList<AttributeDTO>();

    @XmlElement(name = "CodeListRef")
    @XmlIDREF
    private CodeListDTO codeList;

    @XmlElement(name = "DescriptionLanguageResourceRef")    
    @XmlIDREF
    private LanguageResourceDTO languageResource;

    @XmlAttribute(name = "PublicDDReferenceID", required = true)
    private String publicDDReferenceID;

	/**
	 * Copies only orderId, publicDDReferenceID and shortName, so the clone has no type,
	 * attributes, code list, description or parent. These values are immutable, so sharing them
	 * does not link the clone to the original.
	 */
	public ElementDTO shallowclone()
	{
		ElementDTO done = new ElementDTO();

		if (orderId != null)
			done.setOrderId(orderId);
		if (publicDDReferenceID != null)
			done.setPublicDDReferenceID(publicDDReferenceID);
		if (shortName != null)
			done.setShortName(shortName);

		return done;
	}

	/**
	 * Copies the plain values and deep-copies every referenced object, including the ancestors,
	 * because parentElement.deepclone() recurses up to the root. For C under P under R the result
	 * is C' whose parent is P' with children [C'], and P' has parent R' with children [P']. Other
	 * children of P and R are not copied, and two calls produce two separate ancestor chains.
	 */
	public ElementDTO deepclone()
	{
		ElementDTO done = new ElementDTO();

		if (orderId != null)
			done.setOrderId(orderId);
		if (publicDDReferenceID != null)
			done.setPublicDDReferenceID(publicDDReferenceID);
		if (shortName != null)
			done.setShortName(shortName);

		for (AttributeDTO attrDto : attributeList)
			done.getAttributeList().add(attrDto.deepclone());
		if (codeList != null)
			done.setCodeList(codeList.deepclone());
		if (elementType != null)
			done.setElementType(elementType.deepclone());
		if (languageResource != null)
			done.setLanguageResource(languageResource.deepclone());
		if (parentElement != null)
			done.setParentElement(parentElement.deepclone());

		return done;
	}

	/**
	 * Returns this element itself, not a copy, after putting in a new attribute list of dependent
	 * clones and replacing the code list, element type and description with their dependent
	 * clones. The old attribute list object is emptied, so any caller still holding it sees an
	 * empty list.
	 */
	public ElementDTO dependentclone()
	{
		ElementDTO done = this;

		List<AttributeDTO> newAttributeList = new ArrayList<AttributeDTO>();

		for (AttributeDTO attrDto : attributeList)
			newAttributeList.add(attrDto.dependentclone());

		// The new list is filled before the old one is cleared; clearing first would leave nothing
		// to copy.
		done.getAttributeList().clear();
		done.setAttributeList(newAttributeList);

		if (codeList != null)
			done.setCodeList(codeList.dependentclone());
		// ElementTypeDTO.dependentclone returns the same element type, so this reassigns the same
		// object after refreshing its description.
		if (elementType != null)
			done.setElementType(elementType.dependentclone());
		if (languageResource != null)
			done.setLanguageResource(languageResource.dependentclone());

		return done;
	}

	/**
	 * Same as deepclone except that the parent is left null, so the copy is a detached root with
	 * an empty child list and no ancestors are copied.
	 */
	public ElementDTO noparentclone()
	{
		ElementDTO done = new ElementDTO();

		if (orderId != null)
			done.setOrderId(orderId);
		if (publicDDReferenceID != null)
			done.setPublicDDReferenceID(publicDDReferenceID);
		if (shortName != null)
			done.setShortName(shortName);

		for (AttributeDTO attrDto : attributeList)
			done.getAttributeList().add(attrDto.deepclone());
		if (codeList != null)
			done.setCodeList(codeList.deepclone());
		if (elementType != null)
			done.setElementType(elementType.deepclone());
		if (languageResource != null)
			done.setLanguageResource(languageResource.deepclone());

		return done;
	}

    /**
     * @return the parentElement
     */
    public ElementDTO getParentElement()
    {
        return parentElement;
    }

    /**
     * @param parentElement
     */
	@XmlElement(name = "ParentElementRef")
	@XmlIDREF
    public void setParentElement(ElementDTO parentElement)
    {
        // Setting the current parent again returns early, so the element is not removed and
        // re-added, which would move it to the end of the parent's child list.
        if (this.parentElement == parentElement)
            return;

        // Detaches from the old parent before attaching, so the element is not left listed under
        // its former parent. For A under P1, setParentElement(P2) removes A from P1's children,
        // adds it to P2's, then updates the field; passing null only detaches.
        if (this.parentElement != null)
            this.parentElement.getChildElementList().remove(this);

        if (parentElement != null)
            parentElement.getChildElementList().add(this);

        this.parentElement = parentElement;
    }

    /**
     * @return the childElementList
     */
    public List<ElementDTO> getChildElementList()
    {
        return childElementList;
    }

	/**
	 * @return the attributeList
	 */
	public List<AttributeDTO> getAttributeList()
	{
		return attributeList;
	}

	/**
	 * @param attributeList
	 *            the attributeList to set
	 */
	public void setAttributeList(List<AttributeDTO> attributeList)
	{
		this.attributeList = attributeList;
	}

    /**
     * @return the orderId
     */
    public Long getOrderId()
    {
        return orderId;
    }

    /**
     * @param orderId
     *            the orderId to set
     */
    public void setOrderId(Long orderId)
    {
        this.orderId = orderId;
    }

    /**
     * @return the elementType
     */
    public ElementTypeDTO getElementType()
    {
        return elementType;
    }

    /**
     * @param elementType
     *            the elementType to set
     */
    public void setElementType(ElementTypeDTO elementType)
    {
        this.elementType = elementType;
    }

    /**
     * @return the shortName
     */
    public String getShortName()
    {
        return shortName;
    }

    /**
     * @param shortName
     *            the shortName to set
     */
    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    /**
     * @return the languageResource
     */
    public LanguageResourceDTO getLanguageResource()
    {
        return languageResource;
    }

    /**
     * @param languageResource
     *            the languageResource to set
     */
    public void setLanguageResource(LanguageResourceDTO languageResource)
    {
        this.languageResource = languageResource;
    }

    /**
     * @return the codeList
     */
    public CodeListDTO getCodeList()
    {
        return codeList;
    }

    /**
     * @param codeList
     *            the codeList to set
     */
    public void setCodeList(CodeListDTO codeList)
    {
        this.codeList = codeList;
    }

    /**
     * @return the publicDDReferenceID
     */
    public String getPublicDDReferenceID()
    {
        return publicDDReferenceID;
    }

    /**
     * @param publicDDReferenceID
     *            the publicDDReferenceID to set
     */
    public void setPublicDDReferenceID(String publicDDReferenceID)
    {
        this.publicDDReferenceID = publicDDReferenceID;
    }

    @Override
	public String toString() {
		return "ElementDTO [" + super.toString() + ", orderId=" + orderId + ", elementType=" + elementType + ", shortName=" + shortName + ", publicDDReferenceID=" + publicDDReferenceID + 
				", codeList=" + codeList + ", languageResource=" + languageResource + "]";
	}

	@Override
	public String toShortString() {
		// Unlike toString, this dereferences elementType and languageResource directly, so it
		// throws NullPointerException when either is null; only codeList is checked.
		return "ElementDTO [" + super.toString() + ", orderId=" + orderId + ", elementType.getElementTypeName()=" + elementType.getElementTypeName() + 
				", shortName=" + shortName + ", publicDDReferenceID=" + publicDDReferenceID + ", codeList" +
				(codeList!=null? ".getName()=" + codeList.getName() : "=null") + 
				", languageResource.getLanguageTextList().size()=" + languageResource.getLanguageTextList().size() + "]";
	}

}
