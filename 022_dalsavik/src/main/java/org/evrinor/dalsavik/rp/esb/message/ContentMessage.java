package org.evrinor.dalsavik.rp.esb.message;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * base class for all content messages using the esb (patient, identity, payload, command)
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentMessage", namespace = "http://www.dalsavik.evrinor.org/rp/esb/message", propOrder =
	{"messagePairId","timestamp"})
@XmlSeeAlso(
{ PSNMessage.class, PIDMessage.class, PayloadMessage.class, CommandMessage.class })
public class ContentMessage implements Serializable
{
	// propOrder writes messagePairId before timestamp; only the subclasses named in XmlSeeAlso can
	// be bound where a list holds this base type.
	private static final long serialVersionUID = 5454606587626769437L;
	
	/** id of the request/response message where this message belongs to */
	@XmlElement(name = "message-pair-id")
	protected String messagePairId;
	
	/** timestamp of creation */
	@XmlElement(required = true)
	@XmlSchemaType(name = "time")
	protected XMLGregorianCalendar timestamp;

	/**
	 * get the id of the request/response message where this message belongs to
	 * @return messagePairId
	 */
	public String getMessagePairId()
	{
		return messagePairId;
	}


	/**
	 * set the id of the request/response message where this message belongs to
	 * @param messagePairId the messagePairId to set
	 */
	public void setMessagePairId(String messagePairId)
	{
		this.messagePairId = messagePairId;
	}

	/**
	 * get the timestamp of creation
	 * @return timestamp
	 */
	public XMLGregorianCalendar getTimestamp()
	{
		// Mapped to xs:time, so only the time of day goes into the XML, unlike the xs:dateTime of
		// RPMessage.
		return timestamp;
	}

	/**
	 * set the timestamp of creation
	 * @param timestamp to set
	 */
	public void setTimestamp(XMLGregorianCalendar timestamp)
	{
		this.timestamp = timestamp;
	}
}
