/*
 * Holds the whole data dictionary as nine lists of model objects plus a source container, and maps
 * them with JAXB to a DataDictionary XML root. In that XML each list sits inside its own wrapper
 * element, such as ElementTypeDefs, with one child per item. Callers read and replace the lists
 * through the getters and setters, which return the live lists rather than copies. dependentclone
 * builds a new container whose lists are filled by calling dependentclone on each item. validate
 * marshals the container into a SAX handler that discards the output and reports only whether JAXB
 * raised an error.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.helper.G2D2ValidationEventHandler;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceDDContainerDTO;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Datamodel for the complete MOSAIC Data Dictionary
 * 
 */
@XmlRootElement(name = "DataDictionary")
@XmlAccessorType(XmlAccessType.FIELD)
public class DDContainerDTO implements Serializable
{

	private static final long serialVersionUID = -7417614396241699035L;

	/**
	 * Optional attribute; when rootPath is null JAXB leaves RootPath out of the XML.
	 */
	@XmlAttribute(name = "RootPath", required = false)
	private String rootPath;

	/**
	 * Data Dictionary
	 * 
	 * ElementTypes
	 */
	@XmlElementWrapper(name = "ElementTypeDefs")
	@XmlElement(name = "ElementTypeDef")
	private List<ElementTypeDTO> elementTypes = new ArrayList<ElementTypeDTO>();

	/**
	 * The Def lists are where each object's content is actually written; ID-reference fields in
	 * the DTOs, such as ElementDTO's ElementTypeRef and ParentElementRef, only name an entry held
	 * in one of these lists.
	 */
	@XmlElementWrapper(name = "ElementDefs")
	@XmlElement(name = "ElementDef")
	private List<ElementDTO> elements = new ArrayList<ElementDTO>();

	@XmlElementWrapper(name = "AttributeTypeDefs")
	@XmlElement(name = "AttributeTypeDef")
	private List<AttributeTypeDTO> attributeTypes = new ArrayList<AttributeTypeDTO>();

	@XmlElementWrapper(name = "AttributeDefs")
	@XmlElement(name = "AttributeDef")
	private List<AttributeDTO> attributes = new ArrayList<AttributeDTO>();

	/**
	 * CodeListTypes
	 */
	@XmlElementWrapper(name = "CodeListDefs")
	@XmlElement(name = "CodeListDef")
	private List<CodeListDTO> codeList = new ArrayList<CodeListDTO>();

	/**
	 * RelationTypes
	 */
	@XmlElementWrapper(name = "RelationTypeDefs")
	@XmlElement(name = "RelationTypeDef")
	private List<RelationTypeDTO> relationTypes = new ArrayList<RelationTypeDTO>();

	@XmlElementWrapper(name = "RelationDefs")
	@XmlElement(name = "RelationDef")
	private List<RelationDTO> relations = new ArrayList<RelationDTO>();

	/*
	 * LanguageResources
	 */
	@XmlElementWrapper(name = "LanguageCodeDefs")
	@XmlElement(name = "LanguageCodeDef")
	private List<LanguageCodeDTO> languageCodes = new ArrayList<LanguageCodeDTO>();

	@XmlElementWrapper(name = "LanguageResourceDefs")
	@XmlElement(name = "LanguageResourceDef")
	private List<LanguageResourceDTO> languageResources = new ArrayList<LanguageResourceDTO>();

	/**
	 * SourceContainer
	 */
	@XmlElement(name = "SourceDefs")
	private SourceDDContainerDTO sourceContainer = new SourceDDContainerDTO();

	/**
	 * Kept out of the XML and out of serialization, being transient. validate() creates it on
	 * first use and reuses it on every later call.
	 */
	private transient Marshaller marshaller = null;

	/**
	 * Builds a container with new lists but fills them from each item's own dependentclone, so how
	 * independent the copy is depends on those methods: for elements, element types and language
	 * codes they return the same instance, so both containers share those objects. Only eight of
	 * the nine lists are carried over; languageResources in the clone stays the empty list it was
	 * constructed with.
	 */
	public DDContainerDTO dependentclone()
	{
		DDContainerDTO clone = new DDContainerDTO();

		// rootPath is an immutable String, so sharing the reference is enough.
		clone.setRootPath(getRootPath());
		for (LanguageCodeDTO languageCodeDto : languageCodes)
			clone.getLanguageCodes().add(languageCodeDto.dependentclone());

		for (CodeListDTO codeListDto : codeList)
			clone.getCodeList().add(codeListDto.dependentclone());

		for (AttributeTypeDTO attrTypeDto : attributeTypes)
			clone.getAttributeTypes().add(attrTypeDto.dependentclone());

		for (AttributeDTO attrDto : attributes)
			clone.getAttributes().add(attrDto.dependentclone());

		for (ElementTypeDTO elemTypeDto : elementTypes)
			clone.getElementTypes().add(elemTypeDto.dependentclone());

		for (RelationTypeDTO relationTypeDto : relationTypes)
			clone.getRelationTypes().add(relationTypeDto.dependentclone());

		// ElementDTO.dependentclone returns the element itself after swapping its attribute list
		// and references, so this loop also changes the elements still held by this container.
		for (ElementDTO elementDto : elements)
			clone.getElements().add(elementDto.dependentclone());

		for (RelationDTO relationDto : relations)
			clone.getRelations().add(relationDto.dependentclone());

		// sourceContainer starts as a new instance; if it was replaced with null through
		// setSourceContainer, this line throws NullPointerException.
		clone.setSourceContainer(sourceContainer.dependentclone());

		return clone;
	}

	/**
	 * @return rootPath
	 */
	public String getRootPath()
	{
		return rootPath;
	}

	/**
	 * @param rootPath
	 */
	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
	}

	/**
	 * @return the attributeTypes
	 */
	public List<AttributeTypeDTO> getAttributeTypes()
	{
		return attributeTypes;
	}

	/**
	 * @param attributeTypes
	 *            the attributeTypes to set
	 */
	public void setAttributeTypes(List<AttributeTypeDTO> attributeTypes)
	{
		this.attributeTypes = attributeTypes;
	}

	/**
	 * @return the attributes
	 */
	public List<AttributeDTO> getAttributes()
	{
		return attributes;
	}

	/**
	 * @param attributes
	 *            the attributes to set
	 */
	public void setAttributes(List<AttributeDTO> attributes)
	{
		this.attributes = attributes;
	}

	/**
	 * @return the elementTypes
	 */
	public List<ElementTypeDTO> getElementTypes()
	{
		return elementTypes;
	}

	/**
	 * @param elementTypes
	 *            the elementTypes to set
	 */
	public void setElementTypes(List<ElementTypeDTO> elementTypes)
	{
		this.elementTypes = elementTypes;
	}

	/**
	 * @return the elements
	 */
	public List<ElementDTO> getElements()
	{
		return elements;
	}

	/**
	 * @param elements
	 *            the elements to set
	 */
	public void setElements(List<ElementDTO> elements)
	{
		this.elements = elements;
	}

	/**
	 * @return the relationTypes
	 */
	public List<RelationTypeDTO> getRelationTypes()
	{
		return relationTypes;
	}

	/**
	 * @param relationTypes
	 *            the relationTypes to set
	 */
	public void setRelationTypes(List<RelationTypeDTO> relationTypes)
	{
		this.relationTypes = relationTypes;
	}

	/**
	 * @return the relations
	 */
	public List<RelationDTO> getRelations()
	{
		return relations;
	}

	/**
	 * @param relations
	 *            the relations to set
	 */
	public void setRelations(List<RelationDTO> relations)
	{
		this.relations = relations;
	}

	/**
	 * @return the languageCodes
	 */
	public List<LanguageCodeDTO> getLanguageCodes()
	{
		return languageCodes;
	}

	/**
	 * @param languageCodes
	 *            the languageCodes to set
	 */
	public void setLanguageCodes(List<LanguageCodeDTO> languageCodes)
	{
		this.languageCodes = languageCodes;
	}

	/**
	 * @return the languageResources
	 */
	public List<LanguageResourceDTO> getLanguageResources()
	{
		return languageResources;
	}

	/**
	 * @param languageResources
	 *            the languageResources to set
	 */
	public void setLanguageResources(List<LanguageResourceDTO> languageResources)
	{
		this.languageResources = languageResources;
	}

	/**
	 * @return the codeList
	 */
	public List<CodeListDTO> getCodeList()
	{
		return codeList;
	}

	/**
	 * @param codeEnum
	 *            the codeList to set
	 */
	public void setCodeList(List<CodeListDTO> codeEnum)
	{
		this.codeList = codeEnum;
	}

	/**
	 * @return sourceContainer
	 */
	public SourceDDContainerDTO getSourceContainer()
	{
		return sourceContainer;
	}

	/**
	 * @param sourceContainer
	 */
	public void setSourceContainer(SourceDDContainerDTO sourceContainer)
	{
		this.sourceContainer = sourceContainer;
	}

	/**
	 * Marshals the object to XML without generating a file and return a
	 * boolean.
	 * 
	 * @return true if there was no validation error, otherwise false
	 */
	public boolean validate()
	{
		// If building the context or marshaller fails, false is returned and the field stays null,
		// so the next call tries to build it again.
		if (marshaller == null)
		{
			try
			{
				// The context is built from the runtime class, so a subclass instance gets a
				// context for the subclass.
				JAXBContext context = JAXBContext.newInstance(this.getClass());

				marshaller = context.createMarshaller();
				// Formatting has no visible effect here, because the output goes to a handler that
				// discards it.
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				// Whether a reported problem stops marshalling, and so leads to false, is decided
				// by this handler.
				marshaller.setEventHandler(new G2D2ValidationEventHandler());
			}
			catch (UnsupportedOperationException e)
			{
				return false;
			}
			catch (JAXBException e)
			{
				return false;
			}
		}

		try
		{
			// Wrapping this in a JAXBElement named ROOT supplies the root element explicitly, so
			// the DataDictionary name from @XmlRootElement is not used for this check.
			JAXBElement jaxbElement = new JAXBElement(new QName("ROOT"), this.getClass(), this);

			// DefaultHandler ignores every SAX event, so the XML is produced and thrown away; only
			// the exceptions matter.
			marshaller.marshal(jaxbElement, new DefaultHandler());
		}
		catch (NullPointerException e)
		{
			// A NullPointerException thrown while marshalling is reported as invalid instead of
			// propagating; other runtime exceptions still reach the caller.
			return false;
		}
		catch (JAXBException e)
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// Each list is printed through its items' own toString, so for a full dictionary the
		// result is very long.
		return "DDContainerDTO [rootPath=" + rootPath + ", attributeTypes=" + attributeTypes + ", attributes=" + attributes + ", elementTypes=" + elementTypes + ", elements=" + elements + ", codeList=" + codeList + ", relationTypes=" + relationTypes + ", relations=" + relations + ", languageCodes=" + languageCodes + ", languageResources=" + languageResources + ", sourceContainer=" + sourceContainer + "]";
	}

}
