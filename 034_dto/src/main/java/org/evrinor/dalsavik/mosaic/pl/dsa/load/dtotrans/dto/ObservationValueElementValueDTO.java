/*
 * A leaf of the observation value tree that holds one observed value, along with its coded form,
 * unit, update flag, timestamp and data dictionary reference. JAXB maps its fields directly. It
 * shares identifier, item name, source reference, category and children with the base type.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;

@XmlAccessorType(XmlAccessType.FIELD)
public class ObservationValueElementValueDTO extends ObservationValueElementAbstractDTO implements Serializable
{
	private static final long serialVersionUID = 2265071175537711833L;
	@XmlElement(name = "DDRef", nillable = false)
	private DDReferenceDTO dataDictionaryRef;

	/**
	 * Value and CodedValue are both required, so the element must be present, but it may carry
	 * xsi:nil to stand for null.
	 */
	@XmlElement(name = "Value", required = true, nillable = true)
	private String value;

	@XmlElement(name = "CodedValue", required = true, nillable = true)
	private String codedValue;

	@XmlElement(name = "Unit", nillable = true)
	private String unit;

	/**
	 * isUpdate is a Boolean wrapper, so it stays null when the element is absent. The defaultValue
	 * is only the schema-declared default.
	 */
	@XmlElement(name = "Update", nillable = false, defaultValue = "false")
	private Boolean isUpdate;

	/**
	 * JAXB maps Date to an xs:dateTime element.
	 */
	@XmlElement(name = "Timestamp", nillable = false)
	private Date timestamp;

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getCodedValue()
	{
		return codedValue;
	}

	public void setCodedValue(String codedValue)
	{
		this.codedValue = codedValue;
	}

	public DDReferenceDTO getDataDictionaryRef()
	{
		return dataDictionaryRef;
	}

	public void setDataDictionaryRef(DDReferenceDTO dataDictionaryRef)
	{
		this.dataDictionaryRef = dataDictionaryRef;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public Boolean getIsUpdate()
	{
		return isUpdate;
	}

	public void setIsUpdate(Boolean isUpdate)
	{
		this.isUpdate = isUpdate;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	@Override
	public String toString()
	{
		return "ObservationValueElementAbstractDTO [" + super.toString() + ", value=" + value + ", dataDictionaryRef=" + dataDictionaryRef + ", unit=" + unit + ", isUpdate="
				+ isUpdate + ", timestamp=" + timestamp + "]";
	}

	@Override
	public String toStyledString(Integer pos)
	{
		// The five leaf fields are put in first, and then the inherited two-argument overload
		// appends the shared base fields. The rendered order is value, dataDictionaryRef, unit,
		// isUpdate, timestamp, identifier, itemName, observationSourceRef, childValues, category.
		// codedValue is not included.
		Map<String, Object> valueMap = new LinkedHashMap<>();
		valueMap.put("value", value);
		valueMap.put("dataDictionaryRef", dataDictionaryRef);
		valueMap.put("unit", unit);
		valueMap.put("isUpdate", isUpdate);
		valueMap.put("timestamp", timestamp);
		return toStyledString(valueMap, pos);
	}
}
