package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageCodeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceDTO;

/**
 * Container für alle Arten von DME-Objekten
 * 
 * 
 */
@XmlRootElement(name = "LookUpContainer")
@XmlAccessorType(XmlAccessType.FIELD)
public class LookupContainerDTO implements Serializable {
	// Feld für Version der Klasse für Serialisierung
	private static final long serialVersionUID = -79473480434464813L;
	/**
	 * Liste von Lookup-Objekten, die im Ziel-Dienst bekannt gemacht werden
	 * sollen
	 */
	@XmlElementWrapper(name = "ElementMatches")
	@XmlElement(name = "ElementMatch")
	private List<LookupElementDTO> elementMatches = new ArrayList<LookupElementDTO>();
	/**
	 * Liste von Lookup-Codetabellen, die im Ziel-Dienst bekannt gemacht werden
	 * sollen
	 */
	@XmlElementWrapper(name = "CodeListMatches")
	@XmlElement(name = "CodeListMatch")
	private List<LookupCodeListDTO> codeListMatches = new ArrayList<LookupCodeListDTO>();
	/**
	 * Qualifier des DDContainers werden als Hilfsobjekte angesehen
	 */
	@XmlElementWrapper(name = "ElementTypeDefs")
	@XmlElement(name = "ElementTypeDef")
	private List<ElementTypeDTO> elementTypes = new ArrayList<ElementTypeDTO>();
	/**
	 * Liste der Business-Elemente, die im Ziel-Dienst erzeugt werden können
	 * sollen
	 */
	@XmlElementWrapper(name = "ElementDefs")
	@XmlElement(name = "ElementDef")
	private List<ElementDTO> elements = new ArrayList<ElementDTO>();
	/**
	 * Liste der Business-Attribut-Typen, die zu anderen Business-Objekten
	 * referenziert werden, jedoch noch nicht enthalten sind
	 */
	@XmlElementWrapper(name = "AttributeTypeDefs")
	@XmlElement(name = "AttributeTypeDef")
	private List<AttributeTypeDTO> attributeTypes = new ArrayList<AttributeTypeDTO>();
	/**
	 * Liste der Business-Attributer, die zu anderen Business-Objekten
	 * referenziert werden, jedoch noch nicht enthalten sind
	 */
	@XmlElementWrapper(name = "AttributeDefs")
	@XmlElement(name = "AttributeDef")
	private List<AttributeDTO> attributes = new ArrayList<AttributeDTO>();
	/**
	 * Liste der Business-Codelist-Eintrage, die zu anderen Business-Objekten
	 * referenziert werden, jedoch noch nicht enthalten sind
	 */
	@XmlElementWrapper(name = "CodeListDefs")
	@XmlElement(name = "CodeListDef")
	private List<CodeListDTO> codeList = new ArrayList<CodeListDTO>();
	/**
	 * Qualifier des DDContainers werden als Hilfsobjekte angesehen
	 */
	@XmlElementWrapper(name = "LanguageCodeDefs")
	@XmlElement(name = "LanguageCodeDef")
	private List<LanguageCodeDTO> languageCodes = new ArrayList<LanguageCodeDTO>();
	/**
	 * Qualifier des DDContainers werden als Hilfsobjekte angesehen
	 */
	@XmlElementWrapper(name = "LanguageResourceDefs")
	@XmlElement(name = "LanguageResourceDef")
	private List<LanguageResourceDTO> languageResources = new ArrayList<LanguageResourceDTO>();

	/**
	 * @return the elementMatches
	 */
	public List<LookupElementDTO> getElementMatches() {
		// Field access means JAXB reads and writes every list directly. This includes elementTypes
		// and elements, which have no accessors here. Getters return the live list, so additions
		// by callers change this container.
		return elementMatches;
	}

	/**
	 * @param elementMatches
	 *            the elementMatches to set
	 */
	public void setElementMatches(List<LookupElementDTO> elementMatches) {
		// Passing null replaces the empty default. The getter then returns null and the wrapper
		// element is left out when marshalling.
		this.elementMatches = elementMatches;
	}

	/**
	 * @return the codeListMatches
	 */
	public List<LookupCodeListDTO> getCodeListMatches() {
		// Each entry's CodeListRef has to name a code list that is also present in this document,
		// or the reference stays null after reading.
		return codeListMatches;
	}

	/**
	 * @param codeListMatches
	 *            the codeListMatches to set
	 */
	public void setCodeListMatches(List<LookupCodeListDTO> codeListMatches) {
		this.codeListMatches = codeListMatches;
	}

	/**
	 * @return the codeList
	 */
	public List<CodeListDTO> getCodeList() {
		// The IDREFs in the match DTOs (CodeListRef, AttributeRef and the others) resolve only
		// against objects in the same document. This container is the root, so the definitions
		// they point to have to be marshalled within it. Each definition needs an ID that is
		// unique across the whole document.
		return codeList;
	}

	/**
	 * @param codeList
	 *            the codeList to set
	 */
	public void setCodeList(List<CodeListDTO> codeList) {
		this.codeList = codeList;
	}

	/**
	 * @return the attributeTypes
	 */
	public List<AttributeTypeDTO> getAttributeTypes() {
		return attributeTypes;
	}

	/**
	 * @param attributeTypes
	 *            the attributeTypes to set
	 */
	public void setAttributeTypes(List<AttributeTypeDTO> attributeTypes) {
		this.attributeTypes = attributeTypes;
	}

	/**
	 * @return the attributes
	 */
	public List<AttributeDTO> getAttributes() {
		// Attribute definitions listed here are the targets of the AttributeRef references in
		// elementMatches.
		return attributes;
	}

	/**
	 * @param attributes
	 *            the attributes to set
	 */
	public void setAttributes(List<AttributeDTO> attributes) {
		this.attributes = attributes;
	}

	/**
	 * @return the languageCodes
	 */
	public List<LanguageCodeDTO> getLanguageCodes() {
		return languageCodes;
	}

	/**
	 * @param languageCodes
	 *            the languageCodes to set
	 */
	public void setLanguageCodes(List<LanguageCodeDTO> languageCodes) {
		this.languageCodes = languageCodes;
	}

	/**
	 * @return the languageResources
	 */
	public List<LanguageResourceDTO> getLanguageResources() {
		// Language resources listed here are the targets of DescriptionLanguageResourceRef in
		// elementMatches.
		return languageResources;
	}

	/**
	 * @param languageResources
	 *            the languageResources to set
	 */
	public void setLanguageResources(
			List<LanguageResourceDTO> languageResources) {
		this.languageResources = languageResources;
	}

}
