package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;

/**
 * DTO zur Abbildung von Zuweisungen von Codelisten basierend auf Lookup-Tabellen.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LookupCodeListDTO implements Serializable {
	// Feld für Version der Klasse für Serialisierung
	private static final long serialVersionUID = 6119944696900055531L;
	/**
	 * Enthält die Art der Anwerndung der Codelisten-Erzeugung/-Hinzufügung
	 */
	@XmlAttribute(name = "Operation", required = true)
	private LookupOperationCodeListType operationCodeListType;
	/**
	 * Hier wird die Art der Teilmengenbeziehung abgelegt, welche bei diesem
	 * Element zu betrachten ist.
	 */
	@XmlAttribute(name = "MatchType", required = true)
	private LookupMatchType matchType;
	/**
	 * Hier wird der String abgelegt, der für den Abgleich mit dem Kontext
	 * verwendet wird
	 */
	@XmlAttribute(name = "MatchString", required = true)
	private String matchString;
	/**
	 * Referenz auf die Codeliste, welche zu einem Business-Element hinzugefügt
	 * werden soll
	 */
	@XmlElement(name = "CodeListRef")
	@XmlIDREF
	private CodeListDTO codeList;

	/**
	 * @return the operationCodelistType
	 */
	public LookupOperationCodeListType getOperationCodeListType() {
		// The Operation, MatchType and MatchString attributes are marked required, but in JAXB
		// that only shapes the generated schema. Without schema validation, unmarshalling an
		// element that lacks them leaves these fields null, so callers must guard.
		return operationCodeListType;
	}

	/**
	 * @param operationType
	 *            the operationCodelistType to set
	 */
	public void setOperationCodeListType(
			LookupOperationCodeListType operationType) {
		this.operationCodeListType = operationType;
	}

	/**
	 * @return the matchType
	 */
	public LookupMatchType getMatchType() {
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
	 * @return the codeList
	 */
	public CodeListDTO getCodeList() {
		// CodeListRef is written as an IDREF, so only the referenced code list's ID goes into the
		// XML. On reading, it resolves only if an object with that ID is in the same document.
		return codeList;
	}

	/**
	 * @param codeList
	 *            the codeList to set
	 */
	public void setCodeList(CodeListDTO codeList) {
		this.codeList = codeList;
	}

	@Override
	public String toString() {
		// A null field prints as "null" here. codeList contributes its own full toString, not just
		// its ID.
		return "LookupCodeListDTO [matchString=" + matchString + ", matchType="
				+ matchType + ", codeList=" + codeList
				+ ", operationCodeListType=" + operationCodeListType + "]";
	}

}
