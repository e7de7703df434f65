package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;

/**
 * DTO D-Referenzen zu einer Data-Dictionary-ID
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DDReferenceDTO implements Serializable {

	// Feld für Version der Klasse für Serialisierung
	private static final long serialVersionUID = 8106216489504957301L;

	/**
	 * Optional and nillable: a null value may be written as an element marked xsi:nil instead of
	 * being left out.
	 */
	@XmlElement(name = "uniformResourceLocator", required = false, nillable = true)
	String uniformResourceLocator;
	@XmlElement(name = "publicDDReferenceID", required = false, nillable = true)
	String publicDDReferenceID;
	/**
	 * This element is ignored while serialization and should not stored while
	 * handling only in memory (Container will reference this one)
	 */
	@XmlTransient
	Object cachedObject;

	/**
	 * On die-Referenzierung nur innerhalb des Laufzeitdaten-Containers
	 */
	@XmlElement(name = "ddContainer", required = false, nillable = true)
	DDContainerDTO ddContainer;

	/**
	 * JAXB needs this no-argument constructor to create instances while unmarshalling.
	 */
	public DDReferenceDTO() {
		super();
	}

	/**
	 * @return the uniformResourceLocator
	 */
	public String getUniformResourceLocator() {
		return uniformResourceLocator;
	}

	/**
	 * @param uniformResourceLocator
	 *            the uniformResourceLocator to set
	 */
	public void setUniformResourceLocator(
			String uniformResourceLocator) {
		this.uniformResourceLocator = uniformResourceLocator;
	}

	public String getPublicDDReferenceID() {
		return publicDDReferenceID;
	}

	public void setPublicDDReferenceID(String publicDDReferenceID) {
		this.publicDDReferenceID = publicDDReferenceID;
	}

	/**
	 * XmlTransient keeps this out of the XML, so it is always null after unmarshalling. It is
	 * still an ordinary field for Java serialization, so the object stored here must be
	 * Serializable or null.
	 */
	public Object getCachedObject() {
		return cachedObject;
	}

	public void setCachedObject(Object cachedObject) {
		this.cachedObject = cachedObject;
	}

	/**
	 * Data-Dictionary um On-die-Referenzen zu nutzen
	 * 
	 * @return the ddContainer
	 */
	public DDContainerDTO getDdContainer() {
		return ddContainer;
	}

	/**
	 * @param ddContainer
	 *            the ddContainer to set
	 */
	public void setDdContainer(DDContainerDTO ddContainer) {
		this.ddContainer = ddContainer;
	}

	@Override
	public String toString() {
		// cachedObject is left out. ddContainer is printed through its own full toString.
		return "DDReferenceDTO [uniformResourceLocator="
				+ uniformResourceLocator + ", publicDDReferenceID="
				+ publicDDReferenceID + ", ddContainer=" + ddContainer + "]";
	}

}
