package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceDTO;

/**
 * DTO zur Abbildung von Mappings.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LookupElementDTO implements Serializable {
	// Feld für Version der Klasse für Serialisierung
	private static final long serialVersionUID = -5367863311706570651L;
	/**
	 * Enthält die Art der Anwerndung der Businessobjekt-Zuweisung
	 */
	@XmlAttribute(name = "Operation", required = false)
	private LookupOperationSetType operationSetType = null;
	/**
	 * Hier wird die Art der Teilmengenbeziehung abgelegt, welche bei diesem
	 * Element zu betrachten ist. Default Regexp
	 */
	@XmlAttribute(name = "MatchType", required = false)
	private LookupMatchType matchType = LookupMatchType.REGEXP;
	/**
	 * Hier wird der String abgelegt, der für den Abgleich mit dem Kontext
	 * verwendet wird
	 */
	@XmlAttribute(name = "MatchString", required = false)
	private String matchString = null;
	/**
	 * Hier wird der exakte Name der Codelist abgelegt, welche für den
	 * Lookup-Abgleich verwendet wird
	 */
	@XmlAttribute(name = "MatchCodeList", required = false)
	private String matchCodeList = null;
	/**
	 * Hier wird der exakte Name der Elementtype-Kategory abgelegt, welche für
	 * den Lookup-Abgleich verwendet wird
	 */
	@XmlAttribute(name = "MatchElementTypeCategory", required = false)
	private String matchElementTypeCategory = null;
	/**
	 * Referenz auf die Attribute, welche bei erfolgreicher Verwendung des
	 * Lookups zu einem Business-Element hinzugefügt werden. Wird z.B. für
	 * Merkmale wie deid als attachment verwendet.
	 */
	@XmlElement(name = "AttributeRef")
	@XmlIDREF
	private List<AttributeDTO> attributeList = new ArrayList<AttributeDTO>();
	/**
	 * Referenz auf den String, welche zu einem Business-Element hinzugefügt
	 * werden soll nach Erzeugung aufgrund eines Lookup-Treffers
	 */
	@XmlElement(name = "DescriptionLanguageResourceRef")
	@XmlIDREF
	private LanguageResourceDTO languageResource;
	/**
	 * Referenz auf die Codeliste, welche zu einem Business-Element hinzugefügt
	 * werden soll
	 */
	@XmlElement(name = "CodeListRef")
	@XmlIDREF
	private CodeListDTO codeList;
	/**
	 * Referenz auf ein Element, welches als Ziel für den Verschub der Daten
	 * vorgesehen ist.
	 */
	@XmlElement(name = "MoveAtElementRef")
	@XmlIDREF
	private ElementDTO moveAtElement;

	/**
	 * @return the moveAtElement
	 */
	public ElementDTO getMoveAtElement() {
		// Only the ID of the target element is serialized. It resolves to null on reading if no
		// element with that ID is in the document.
		return moveAtElement;
	}

	/**
	 * @param moveAtElement
	 *            the moveAtElement to set
	 */
	public void setMoveAtElement(ElementDTO moveAtElement) {
		this.moveAtElement = moveAtElement;
	}

	/**
	 * @return the matchType
	 */
	public LookupMatchType getMatchType() {
		// If the MatchType attribute is absent, the field keeps its initial value REGEXP. An
		// explicit null set here is kept as null.
		return matchType;
	}

	/**
	 * @param matchType
	 *            the matchType to set
	 */
	public void setMatchType(LookupMatchType matchType) {
		this.matchType = matchType;
	}

	/**
	 * @return the matchString
	 */
	public String getMatchString() {
		// Null when MatchString is absent. Under REGEXP it is read as a regular expression, under
		// FIX as an exact value.
		return matchString;
	}

	/**
	 * @param matchString
	 *            the matchString to set
	 */
	public void setMatchString(String matchString) {
		this.matchString = matchString;
	}

	/**
	 * @return the matchCodeList
	 */
	public String getMatchCodeList() {
		return matchCodeList;
	}

	/**
	 * @param matchCodeList
	 *            the matchCodeList to set
	 */
	public void setMatchCodeList(String matchCodeList) {
		this.matchCodeList = matchCodeList;
	}

	/**
	 * @return the matchElementTypeCategory
	 */
	public String getMatchElementTypeCategory() {
		return matchElementTypeCategory;
	}

	/**
	 * @param matchElementTypeCategory
	 *            the matchElementTypeCategory to set
	 */
	public void setMatchElementTypeCategory(String matchElementTypeCategory) {
		this.matchElementTypeCategory = matchElementTypeCategory;
	}

	/**
	 * @return the attributeList
	 */
	public List<AttributeDTO> getAttributeList() {
		// Returns the live list, which starts empty rather than null. Each AttributeRef is an
		// IDREF, so every listed attribute has to be defined in the same document to resolve.
		return attributeList;
	}

	/**
	 * @param attributeList
	 *            the attributeList to set
	 */
	public void setAttributeList(List<AttributeDTO> attributeList) {
		this.attributeList = attributeList;
	}

	/**
	 * @return the languageResource
	 */
	public LanguageResourceDTO getLanguageResource() {
		// Only the resource's ID is serialized. The referenced LanguageResourceDTO has to be
		// present in the same document.
		return languageResource;
	}

	/**
	 * @param languageResource
	 *            the languageResource to set
	 */
	public void setLanguageResource(LanguageResourceDTO languageResource) {
		this.languageResource = languageResource;
	}

	/**
	 * @return the codeList
	 */
	public CodeListDTO getCodeList() {
		return codeList;
	}

	/**
	 * @param codeList
	 *            the codeList to set
	 */
	public void setCodeList(CodeListDTO codeList) {
		this.codeList = codeList;
	}

	/**
	 * @return the operationType
	 */
	public LookupOperationSetType getOperationSetType() {
		// Null when the Operation attribute is absent, because the field starts as null rather
		// than SET. Callers must not assume a default operation.
		return operationSetType;
	}

	/**
	 * @param operationType
	 *            the operationType to set
	 */
	public void setOperationSetType(LookupOperationSetType operationType) {
		this.operationSetType = operationType;
	}

}
