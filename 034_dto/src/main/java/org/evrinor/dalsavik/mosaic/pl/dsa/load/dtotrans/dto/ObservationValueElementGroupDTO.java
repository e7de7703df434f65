/*
 * A node of the observation value tree that groups child nodes and can carry a data dictionary
 * reference. Its XML mapping comes from its fields.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;

@XmlAccessorType(XmlAccessType.FIELD)
public class ObservationValueElementGroupDTO extends ObservationValueElementAbstractDTO implements Serializable
{
	private static final long serialVersionUID = -8253537708451293995L;

	/**
	 * The DDRef element may be written as nil when there is no reference.
	 */
	@XmlElement(name = "DDRef", nillable = true)
	private DDReferenceDTO dataDictionaryRef;

	public DDReferenceDTO getDataDictionaryRef()
	{
		return dataDictionaryRef;
	}

	public void setDataDictionaryRef(DDReferenceDTO dataDictionaryRef)
	{
		this.dataDictionaryRef = dataDictionaryRef;
	}

	@Override
	public String toString()
	{
		return "ObservationValueElementAbstractDTO [" + super.toString() + ", dataDictionaryRef=" + dataDictionaryRef + "]";
	}

	@Override
	public String toStyledString(Integer pos)
	{
		// dataDictionaryRef goes into the ordered map first. The two-argument overload inherited
		// from the base type then adds the shared fields, so the rendered order is
		// dataDictionaryRef, identifier, itemName, observationSourceRef, childValues, category.
		Map<String, Object> valueMap = new LinkedHashMap<>();
		valueMap.put("dataDictionaryRef", dataDictionaryRef);
		return toStyledString(valueMap, pos);
	}
}
